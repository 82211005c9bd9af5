/*
 * Shows PW_PayService's payment URL in a full-screen WebView with JavaScript enabled. Links with
 * WeChat pay or Alipay schemes are handed to an outside app through ACTION_VIEW and set
 * isNextStep. All other links load in the same WebView. closeAction reports a payment check to
 * PW_PayService if an outside app was opened, otherwise a cancel, and then finishes.
 */
package com.selvodex.pwsdk.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.service.PW_PayService;

public class PW_PayWebActivity extends PW_BaseActivity {
    private WebView webView;

    private boolean isNextStep = false;

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        getWindow().getDecorView().setSystemUiVisibility(flags);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_pay_web_layout);

        webView = findViewById(R.id.pw_pay_web);
        WebSettings webSetting = webView.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        String url = PW_PayService.getInstance().getPayUrl();
        webView.setWebViewClient(new WebViewClient() {
            // Every branch returns true, so this client handles all navigation itself instead of
            // leaving it to the system's default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    // If no app can open the link, startActivity throws and the error is dropped.
                    // isNextStep is still set, so closing will still ask for a payment check.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                    isNextStep = true;
                    return true;
                }
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                    }

                    isNextStep = true;

                    return true;
                }
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Cleared before the first load, so closeAction reports a cancel until a payment app link
        // is followed.
        isNextStep = false;
        webView.loadUrl(url);
    }

    public void closeAction(View view) {
        if (isNextStep) {
            PW_PayService.getInstance().checkPay();
        } else {
            PW_PayService.getInstance().cancelPay();
        }
        finish();
    }

    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation here too.
        overridePendingTransition(0, 0);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and key up, so it neither closes the screen nor steps back
        // in the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

}
