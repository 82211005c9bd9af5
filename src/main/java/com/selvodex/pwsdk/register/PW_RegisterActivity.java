/*
 * Registers a mail account. The code button asks PW_RegisterService to send a code to the mail and
 * shows the outcome as a toast. The register button sends mail, code and password. On success it
 * logs in at once with credentials the service keeps, with this activity as the login callback. A
 * successful login closes the screen; a failed one shows a toast. The back button opens the login
 * screen, while the back key is swallowed.
 */
package com.selvodex.pwsdk.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.login.PW_LoginActivity;
import com.selvodex.pwsdk.login.PW_LoginInterface;
import com.selvodex.pwsdk.service.PW_LoginService;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.service.PW_RegisterService;
import com.selvodex.pwsdk.util.PW_UserInfo;

/**
 * Registers a mail account with a code sent to the mail, then logs the new account in.
 */
public class PW_RegisterActivity extends PW_BaseActivity implements View.OnClickListener, PW_LoginInterface {

    private EditText mailEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pw_register_layout);

        mailEdit = findViewById(R.id.pw_register_mail);
        codeEdit = findViewById(R.id.pw_register_code);
        passwordEdit = findViewById(R.id.pw_register_password);
        findViewById(R.id.pw_register_codeBtn).setOnClickListener(this);
        findViewById(R.id.pw_register_btn).setOnClickListener(this);
        findViewById(R.id.pw_register_backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int bId = v.getId();
        if (bId == R.id.pw_register_codeBtn) {
            // Success shows a fixed string and failure shows the message it was given; the screen
            // stays as it is either way.
            PW_RegisterService.getInstance().smsCodeAction(mailEdit.getText().toString(), new PW_SmsCodeInterface() {
                @Override
                public void success() {
                    PW_MainService.getInstance().showToastMessage(R.string.pw_send_verifsuc);
                }

                @Override
                public void fail(String msg) {
                    PW_MainService.getInstance().showToastMessage(msg);
                }
            });
        } else if (bId == R.id.pw_register_btn) {
            // Argument order: mail, code, password.
            PW_RegisterService.getInstance().registerAction(mailEdit.getText().toString(), codeEdit.getText().toString(),
                    passwordEdit.getText().toString(), new PW_RegisterInterface() {
                @Override
                public void registerSuccess() {
                    PW_RegisterService service = PW_RegisterService.getInstance();
                    // Logs in with the type "normal" and with the values returned by the service's
                    // getPhone and getPassword, not with the fields on screen.
                    PW_LoginService.getInstance().loginAction("normal", service.getPhone(), service.getPassword(), PW_RegisterActivity.this);
                }

                @Override
                public void registerFail(String msg) {
                    // A failed registration only shows the message and keeps the form.
                    PW_MainService.getInstance().showToastMessage(msg);
                }
            });
        } else if (bId == R.id.pw_register_backBtn) {
            // The back button starts the login screen and closes this one.
            startActivity(new Intent(this, PW_LoginActivity.class));
            finish();
        }
    }

    @Override
    public void loginSuccess(PW_UserInfo userInfo) {
        // Login may be reported from any thread, so the close is moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void loginFail(String reason) {
        // The reason is passed with the pw_login_fail2 string; the screen stays open for another
        // try.
        PW_MainService.getInstance().showToastMessage(R.string.pw_login_fail2, reason);
    }

    //blocks the back key: the screen is left through its own buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
