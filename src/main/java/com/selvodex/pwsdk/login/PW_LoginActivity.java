/*
 * Runs the SDK's login screen, which offers account and password, guest login by device ID,
 * Facebook and Google sign-in. Each button in onClick sets loginType and then calls startLogin.
 * For normal and guest logins, startLogin passes the credentials to PW_LoginService.loginAction.
 * For Google, the sign-in result comes back through onActivityResult, which passes the account ID
 * and ID token to loginThirdAction. For Facebook, PW_FacebookService starts the flow and gets
 * results forwarded from onActivityResult. The service reports back through this activity's
 * PW_LoginInterface methods: success closes the screen, and failure shows a toast.
 */
package com.selvodex.pwsdk.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.forget.PW_ForgetPasswordActivity;
import com.selvodex.pwsdk.register.PW_RegisterActivity;
import com.selvodex.pwsdk.service.PW_FacebookService;
import com.selvodex.pwsdk.service.PW_LoginService;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.util.PW_UserInfo;
import com.selvodex.pwsdk.util.PW_Util;

public class PW_LoginActivity extends PW_BaseActivity implements View.OnClickListener, PW_LoginInterface {


    private TextView forgetPW; //忘记密码
    private ImageButton touristBtn; // 游客登录
    private ImageButton loginBtn; // 进入游戏/登录；
    private ImageButton phoneRegist; //注册

    private ImageButton usernameCancel;
    private ImageButton passwordIsShowBtn;

    private ImageButton facebookLoginBtn; //Facebook登录
    private ImageButton googleLoginBtn; //Google登录

    private EditText userNameEdit;
    private EditText passwordEdit;
    private ImageButton passwordCancel;

    /**
     * True while the password field is masked, so the next tap on the eye button reveals it; the
     * pw_showPw_btn branch of onClick flips it together with the icon and input type.
     */
    private Boolean showPw = true;

    private static final String TAG = "PW_LoginActivity";

    /**
     * Credentials of the current attempt, filled from saved preferences in onCreate and refreshed
     * from the input fields by startLogin before a normal login.
     */
    public String username = "";
    public String password = "";
    /**
     * Selects the branch taken by startLogin; onClick sets it to normal, tourist, facebook or
     * google just before calling startLogin.
     */
    public String loginType = "normal";

    private static final int ALERT_WINDOW_PERMISSION_CODE = 100;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle bundle) {

        // Immersive full-screen flags that remove the status and navigation bars and lay the
        // content out beneath them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        super.onCreate(bundle);
        setContentView(R.layout.pw_login_layout);

        // 获取界面上的按钮
        forgetPW = findViewById(R.id.pw_forgetTv1);
        touristBtn = findViewById(R.id.pw_bind_Btn);
        loginBtn = findViewById(R.id.regBtn);
        phoneRegist = findViewById(R.id.pw_login_registerBtn);
        usernameCancel = findViewById(R.id.pw_username_cancel);

        facebookLoginBtn = findViewById(R.id.pw_facebook_login_btn);
        googleLoginBtn = findViewById(R.id.pw_google_login_btn);

        userNameEdit = findViewById(R.id.pw_login_username);
        passwordEdit = findViewById(R.id.pw_login_password);
        passwordIsShowBtn = findViewById(R.id.pw_showPw_btn);
        passwordCancel = findViewById(R.id.pw_password_cancel);

        // 为按钮绑定监听器
        touristBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        phoneRegist.setOnClickListener(this);
        usernameCancel.setOnClickListener(this);
        passwordIsShowBtn.setOnClickListener(this);
        passwordCancel.setOnClickListener(this);
        facebookLoginBtn.setOnClickListener(this);
        forgetPW.setOnClickListener(this);
        googleLoginBtn.setOnClickListener(this);

        passwordIsShowBtn.setImageDrawable(getResources().getDrawable(R.drawable.pw_password_show));

        // 填入上次登录的账号密码
        SharedPreferences setPrefs = getSharedPreferences("pw_sdk_info", Context.MODE_PRIVATE);
        username = setPrefs.getString("last_login_username", "");
        password = setPrefs.getString("last_login_password", "");
        if (!TextUtils.isEmpty(username)) {
            userNameEdit.setText(username);
            passwordEdit.setText(password);
        }

        // Must run in onCreate so mGoogleSignInClient exists before the Google button reaches
        // startLogin, which uses it without a null check.
        initGoogle();
    }

    /**
     * 第三方登录
     */
    private static final int RC_SIGN_IN = 999;

    private GoogleSignInClient mGoogleSignInClient;

    private GoogleSignInAccount googleSignInAccount;

    private void initGoogle() {
        // The ID token requested here is built for the client ID read from the manifest metadata
        // key com.pw.google.clientId, and it is later sent to the login service as the third-party
        // token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(PW_MainService.getInstance().getMetaDataByKey("com.pw.google.clientId"))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, and that case
                // is reported through loginFail with a [Google] prefix.
                googleSignInAccount = task.getResult(ApiException.class);

                String accountToken = googleSignInAccount.getIdToken();
                String accountId = googleSignInAccount.getId();

                PW_Util.printMsg(TAG, accountId);

                PW_LoginService.getInstance().loginThirdAction("google", accountId, accountToken, this);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                loginFail(" [Google] " + e.getMessage());
            }
        }
        // Runs for every result, including the Google one, so that PW_FacebookService receives the
        // result of the flow it started in login(this).
        PW_FacebookService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // Dispatches on loginType: normal validates both fields, tourist uses the device UUID with
        // an empty password, and facebook and google start external flows and return early; only
        // the first two reach loginAction below.
        hideKeyboard();

        if (loginType.equals("normal")) {

            username = userNameEdit.getText().toString();
            password = passwordEdit.getText().toString();

            // 若用户名为空则提示不能为空
            if (TextUtils.isEmpty(username)) {
                PW_MainService.getInstance().showToastMessage(R.string.pw_input_account);
                return;
            } else if (TextUtils.isEmpty(password)) {

                PW_MainService.getInstance().showToastMessage(R.string.pw_input_pass);
                return;
            }
        } else if (loginType.equals("tourist")) {
            username = PW_MainService.getInstance().getDeviceUUID();
            password = "";
        } else if (loginType.equals("facebook")) {
            PW_FacebookService.getInstance().login(this);
            return;
        } else if (loginType.equals("google")) {
            // The value stored here is replaced in onActivityResult when the sign-in intent
            // succeeds.
            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
            return;
        }

        // Passes this activity as the PW_LoginInterface callback, so the outcome arrives in
        // loginSuccess or loginFail.
        PW_LoginService.getInstance().loginAction(loginType, username, password, this);

    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the back key on both down and up keeps the back button from closing the login
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //屏蔽返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void hideKeyboard() {
        View currentView = getCurrentFocus();

        // getCurrentFocus is null when nothing has focus, and the window token is null when the
        // view is not attached, so there is no keyboard to hide in either case.
        if (currentView == null) {
            return;
        }
        if (null != currentView.getWindowToken()) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids make the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void overridePendingTransition(int a, int b) {
        super.overridePendingTransition(a, b);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int bId = v.getId();
        if (bId == R.id.pw_bind_Btn) {
            loginType = "tourist";
            startLogin();
        } else if (bId == R.id.regBtn) {
            // 普通登录模式
            loginType = "normal";

            startLogin();

        } else if (bId == R.id.pw_facebook_login_btn) {
            // When Facebook login is switched off, a toast is shown and loginType is left
            // unchanged.
            if (!PW_MainService.getInstance().isOpenFbLogin()) {
                PW_MainService.getInstance().showToastMessage(R.string.pw_login_quicklock);
                return;
            }
            loginType = "facebook";
            startLogin();
        } else if (bId == R.id.pw_google_login_btn) {
            loginType = "google";
            startLogin();
        } else if (bId == R.id.pw_login_registerBtn) {

            // Registration is gated the same way; when allowed, this screen finishes so the
            // register screen replaces it.
            if (!PW_MainService.getInstance().isOpenRegister()) {
                PW_MainService.getInstance().showToastMessage(R.string.pw_reg_lock);
                return;
            }

            Intent registerIntent = new Intent(this, PW_RegisterActivity.class);
            startActivity(registerIntent);
            finish();
        } else if (bId == R.id.pw_username_cancel) {

            // onClick already runs on the UI thread, so these runnables execute immediately rather
            // than being deferred.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userNameEdit.setText("");
                }
            });

        } else if (bId == R.id.pw_password_cancel) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.setText("");
                }
            });

        } else if (bId == R.id.pw_showPw_btn) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (showPw) {
                        passwordIsShowBtn.setImageDrawable(getResources().getDrawable(R.drawable.pw_eye_open));
                        // Changing the input type switches between visible and masked text.
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                        showPw = false;
                    } else {
                        passwordIsShowBtn.setImageDrawable(getResources().getDrawable(R.drawable.pw_password_show));
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                        showPw = true;
                    }
                }
            });
        } else if (bId == R.id.pw_forgetTv1) {
            Intent forgetIntent = new Intent(this, PW_ForgetPasswordActivity.class);
            startActivity(forgetIntent);
            finish();
        }
    }

    private void registToWx() {
    }

    private void sendReqToWx() {
    }

    @Override
    public void loginSuccess(final PW_UserInfo userInfo) {
        // Posted to the UI thread so finish happens there whichever thread the login service calls
        // back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void loginFail(String reason) {
        // The reason is passed as the format argument of the pw_login_fail2 string.
        PW_MainService.getInstance().showToastMessage(R.string.pw_login_fail2, reason);
    }
}
