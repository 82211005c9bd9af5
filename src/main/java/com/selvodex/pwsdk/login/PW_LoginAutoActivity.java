/*
 * Performs an automatic login with the account saved from the last session, after giving the user
 * two seconds to switch accounts. onCreate reads the saved type and credentials, shows a label for
 * the account and schedules a Timer task. After 2000 ms the task posts STARTLOGIN to
 * mTimerHandler, which starts autoLoginAction on a background thread. replaceAccount stops the
 * timer, clears the auto_login preference and posts CANCEL_TIME, which calls PW_MainService.login
 * and closes this screen. The canLogin flag lets only the first of these two messages act, and the
 * login outcome returns through the PW_LoginInterface methods.
 */
package com.selvodex.pwsdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.service.PW_LoginService;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.util.PW_UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class PW_LoginAutoActivity extends PW_BaseActivity implements PW_LoginInterface {
    private Timer mTimer;
    private TimerTask mTimerTask;

    private TextView userNameEdit;

    /**
     * Set true in onCreate and false by whichever message the handler acts on first, so a late
     * STARTLOGIN cannot start an auto login after the account switch, or a second time.
     */
    private boolean canLogin;

    /**
     * Values for Message.what that mTimerHandler switches on.
     */
    private final int CANCEL_TIME = 0;
    private final int STARTLOGIN = 1;

    private String userName;
    private String passWord;
    private String wxCode;
    private String loginType;

    private String thirdUid;
    private String thirdToken;

    @Override
    protected void onCreate(Bundle bundle) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        super.onCreate(bundle);

        setContentView(R.layout.pw_login_auto_layout);

        SharedPreferences setPrefs = getSharedPreferences("pw_sdk_info", Context.MODE_PRIVATE);

        userName = setPrefs.getString("last_login_username", "");
        // For the wechat type this code replaces userName, so it is what loginAction receives as
        // the username.
        wxCode = setPrefs.getString("last_login_weixin_code", "");

        passWord = setPrefs.getString("last_login_password", "");
        loginType = setPrefs.getString("last_login_type", "normal");

        // For facebook and google, autoLoginAction replaces these with values from the current SDK
        // session before sending them.
        thirdUid = setPrefs.getString("last_login_third_id", "");
        thirdToken = setPrefs.getString("last_login_third_token", "");

        userNameEdit = findViewById(R.id.pw_auto_login_username_edit);

        // Only the label differs by type; any other saved type, such as tourist, keeps the
        // layout's default text and logs in with the stored userName.
        if (loginType.equals("normal")) {
            userNameEdit.setText(userName);
        } else if (loginType.equals("wechat")) {
            userNameEdit.setText(R.string.pw_wechat_user);
            userName = wxCode;
        } else if (loginType.equals("facebook")) {
            userNameEdit.setText("Facebook User");
        } else if (loginType.equals("google")) {
            userNameEdit.setText("Google User");
        }

        canLogin = true;
        // 进入登录页面开启两秒倒计时，
        // 若在这个页面停留两秒则开始登录
        mTimer = new Timer();
        startTime();
    }

    /**
     * Stops the timer before posting CANCEL_TIME so the delayed task cannot post STARTLOGIN
     * afterwards; commit writes the auto_login flag synchronously.
     */
    public void replaceAccount(View view) {
        stopTime();

        SharedPreferences setPrefs = getSharedPreferences("pw_sdk_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = setPrefs.edit();
        prefsEditor.putBoolean("auto_login", false);
        prefsEditor.commit();

        Message msg = mTimerHandler.obtainMessage();
        msg.what = CANCEL_TIME;
        mTimerHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor during construction on the UI thread, so messages
     * posted from the Timer thread are handled on the UI thread.
     */
    final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == STARTLOGIN) {
                if (canLogin) {
                    canLogin = false;
                    autoLoginAction();
                }
            } else if (msg.what == CANCEL_TIME) {
                canLogin = false;
                // PW_MainService.login and finish are called from this new thread, not from the UI
                // thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PW_MainService.getInstance().login();
                        finish();
                    }
                });
                thread.start();
            }
            super.handleMessage(msg);
        }
    };

    private void startTime() {
        // A TimerTask cannot be scheduled again once it has been scheduled or cancelled, so any
        // earlier one is cancelled and a new one is built.
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {

            }
        }
        mTimerTask = new TimerTask() {
            public void run() {
                Message msg = mTimerHandler.obtainMessage();
                msg.what = STARTLOGIN;
                mTimerHandler.sendMessage(msg);
            }
        };

        if (canLogin) {
            // The 2000 ms delay is the window during which replaceAccount can still cancel;
            // nothing is scheduled when canLogin is already false.
            mTimer.schedule(mTimerTask, 2000);
        }
    }

    /**
     * Called from both replaceAccount and onDestroy, and the null checks let a second call do
     * nothing; Timer.cancel also ends the timer's background thread.
     */
    private void stopTime() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    @Override
    protected void onDestroy() {
        // Stops the timer so a pending task cannot post to the handler after the activity is gone.
        stopTime();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void overridePendingTransition(int a, int b) {
        super.overridePendingTransition(a, b);
    }

    private void autoLoginAction() {

        // Facebook and Google reuse the session currently held by their SDKs, while every other
        // type sends the stored userName and passWord.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (loginType.equals("facebook")) {
                    AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
                    thirdUid = fbAccessToken.getUserId();
                    thirdToken = fbAccessToken.getToken();
                    PW_LoginService.getInstance().loginThirdAction(loginType, thirdUid, thirdToken, PW_LoginAutoActivity.this);
                } else if (loginType.equals("google")) {
                    GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(PW_LoginAutoActivity.this);
                    thirdUid = googleAccount.getId();
                    thirdToken = googleAccount.getIdToken();
                    PW_LoginService.getInstance().loginThirdAction(loginType, thirdUid, thirdToken, PW_LoginAutoActivity.this);
                } else {
                    PW_LoginService.getInstance().loginAction(loginType, userName, passWord, PW_LoginAutoActivity.this);
                }
            }
        });
        thread.start();
    }

    @Override
    public void loginSuccess(PW_UserInfo userInfo) {
        finish();
    }

    @Override
    public void loginFail(String reason) {
        // After the failure toast, PW_MainService.login starts a fresh login flow, and this screen
        // closes.
        PW_MainService.getInstance().showToastMessage(reason);
        PW_MainService.getInstance().login();
        finish();
    }
}
