package com.selvodex.pwsdk.marquee;

import android.text.style.ClickableSpan;
import android.view.View;

import com.selvodex.pwsdk.service.PW_UserInfoService;

/**
 * The link over the notice's details suffix: a tap opens its URL in the user-centre page.
 */
public class PW_UrlSpan extends ClickableSpan {
    private String mUrl;

    public PW_UrlSpan(String url) {
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        PW_UserInfoService.getInstance().openUrl(mUrl);
    }
}
