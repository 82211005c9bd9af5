/*
 * Shows the user-centre URL from PW_UserInfoService in a WebView with JavaScript on. The close
 * button and the back key both finish the screen and show the float view again.
 */
package com.selvodex.pwsdk.floatview.userinfo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.service.PW_FloatViewController;
import com.selvodex.pwsdk.service.PW_UserInfoService;

/**
 * The user-centre page; closing it brings the float ball back.
 */
public class PW_UserInfoActivity extends PW_BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pw_userinfo_layout);

        WebView webView = findViewById(R.id.pw_userinfo_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(PW_UserInfoService.getInstance().getUserCenterUrl());
        findViewById(R.id.pw_userinfo_closeBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
        PW_FloatViewController.getInstance().showFloatView();
    }

    @Override
    public void onBackPressed() {
        // onClick does not read its view, so null is accepted here.
        onClick(null);
    }
}
