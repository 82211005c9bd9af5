/*
 * Lets a tourist bind the account to a mail and password, or skip. The code button asks
 * PW_PassWordService to send a code to the typed mail. Confirm hands password, mail and code to
 * PW_TouristBindService. A confirmed bind and a skip both report to the callback that the service
 * holds and then close the screen. The back key is swallowed.
 */
package com.selvodex.pwsdk.bind;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.service.PW_PassWordService;
import com.selvodex.pwsdk.service.PW_TouristBindService;

/**
 * Offers a tourist to bind the account to a mail and password, or to skip.
 */
public class PW_TouristBindActivity extends PW_BaseActivity implements View.OnClickListener {

    private EditText mailEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pw_bind_layout);

        mailEdit = findViewById(R.id.pw_bind_mail);
        codeEdit = findViewById(R.id.pw_bind_code);
        passwordEdit = findViewById(R.id.pw_bind_password);
        findViewById(R.id.pw_bind_codeBtn).setOnClickListener(this);
        findViewById(R.id.pw_bind_confirmBtn).setOnClickListener(this);
        findViewById(R.id.pw_bind_skipBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int bId = v.getId();
        final PW_TouristBindService service = PW_TouristBindService.getInstance();
        if (bId == R.id.pw_bind_codeBtn) {
            PW_PassWordService.getInstance().sendCodeAct(mailEdit.getText().toString());
        } else if (bId == R.id.pw_bind_confirmBtn) {
            // Arguments go in the order password, mail, code, which differs from the order of the
            // fields.
            service.startBind(passwordEdit.getText().toString(), mailEdit.getText().toString(), codeEdit.getText().toString(),
                    new PW_TouristBindInterface() {
                @Override
                public void confirmBind() {
                    // The service's reply is moved onto the UI thread before the callback runs and
                    // the screen finishes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The caller is told before the screen finishes.
                            service.getCallback().confirmBind();
                            finish();
                        }
                    });
                }

                // A cancelled bind changes nothing here: the screen stays open with its fields for
                // another try or a skip.
                @Override
                public void cancelBind() {
                }
            });
        } else if (bId == R.id.pw_bind_skipBtn) {
            // A skip reports cancelBind to the service's callback, then closes the screen.
            service.getCallback().cancelBind();
            finish();
        }
    }

    //blocks the back key: the screen is left through its own buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
