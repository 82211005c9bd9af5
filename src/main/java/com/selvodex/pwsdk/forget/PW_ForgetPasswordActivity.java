/*
 * Sets a new password with a mailed code. The code button asks PW_PassWordService to send a code
 * to the typed mail. The reset button hands all five fields to the same service, with this
 * activity as the callback. Success returns to the login screen; failure shows a toast and keeps
 * the form. The back button also returns to login, while the back key is swallowed.
 */
package com.selvodex.pwsdk.forget;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.login.PW_LoginActivity;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.service.PW_PassWordService;

/**
 * Sets a new password for an account with a code sent to its mail.
 */
public class PW_ForgetPasswordActivity extends PW_BaseActivity implements View.OnClickListener, PW_ForgetPWInterface {

    private EditText accountEdit;
    private EditText mailEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText rePasswordEdit;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pw_forget_layout);

        accountEdit = findViewById(R.id.pw_forget_account);
        mailEdit = findViewById(R.id.pw_forget_mail);
        codeEdit = findViewById(R.id.pw_forget_code);
        passwordEdit = findViewById(R.id.pw_forget_password);
        rePasswordEdit = findViewById(R.id.pw_forget_repassword);
        findViewById(R.id.pw_forget_codeBtn).setOnClickListener(this);
        findViewById(R.id.pw_forget_btn).setOnClickListener(this);
        findViewById(R.id.pw_forget_backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int bId = v.getId();
        if (bId == R.id.pw_forget_codeBtn) {
            PW_PassWordService.getInstance().sendCodeAct(mailEdit.getText().toString());
        } else if (bId == R.id.pw_forget_btn) {
            // Field order: account, mail, code, new password, repeated password.
            PW_PassWordService.getInstance().forgetPasswordAct(accountEdit.getText().toString(), mailEdit.getText().toString(),
                    codeEdit.getText().toString(), passwordEdit.getText().toString(), rePasswordEdit.getText().toString(), this);
        } else if (bId == R.id.pw_forget_backBtn) {
            backToLogin();
        }
    }

    /**
     * Starts the login screen, then closes this one; the back button and a successful reset both
     * take this path.
     */
    private void backToLogin() {
        startActivity(new Intent(this, PW_LoginActivity.class));
        finish();
    }

    @Override
    public void resetPWSuccess() {
        // The result may be reported from any thread, so the screen change is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backToLogin();
            }
        });
    }

    @Override
    public void resetPWFailure() {
        // Failure only shows a toast; the screen stays open with what was typed.
        PW_MainService.getInstance().showToastMessage(R.string.pw_pass_resetfail);
    }

    //blocks the back key: the screen is left through its own buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
