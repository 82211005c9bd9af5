/*
 * Asks whether to log out. Either button closes the screen: confirm logs out through
 * PW_MainService, and cancel shows the float view again. The back key counts as cancel.
 */
package com.selvodex.pwsdk.floatview.userinfo;

import android.os.Bundle;
import android.view.View;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.service.PW_FloatViewController;
import com.selvodex.pwsdk.service.PW_MainService;

/**
 * Asks whether to log out.
 */
public class PW_LoginExitActivity extends PW_BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pw_login_exit_layout);

        findViewById(R.id.pw_exit_confirmBtn).setOnClickListener(this);
        findViewById(R.id.pw_exit_cancelBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish only schedules the close, so the chosen action below still runs.
        finish();
        if (v.getId() == R.id.pw_exit_confirmBtn) {
            PW_MainService.getInstance().logout();
        } else {
            PW_FloatViewController.getInstance().showFloatView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the cancel path by passing the cancel button.
        onClick(findViewById(R.id.pw_exit_cancelBtn));
    }
}
