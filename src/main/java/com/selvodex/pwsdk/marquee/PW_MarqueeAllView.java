/*
 * Hosts the scrolling announcement bar and its close button, both inflated from one layout that
 * becomes this view's only child. show() reads the announcement text and link URL from
 * PW_MainService, adds the localized view-details label when a URL is present, and passes a
 * one-item list to the marquee on the service activity's UI thread. The close button and hide() do
 * the same three steps: hide the marquee, stop its scrolling and hide the button.
 */
package com.selvodex.pwsdk.marquee;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.service.PW_MainService;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告展示
 */
public class PW_MarqueeAllView extends RelativeLayout {

    private PW_MarqueeView pwMarqueeView;
    private Context _mContext;
    private ImageButton closeBtn;

    public PW_MarqueeAllView(Context context) {
        super(context);
        initLayout(context);
    }

    public PW_MarqueeAllView(Context context, AttributeSet attr) {
        super(context, attr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        _mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its root layout_ attributes are not applied,
        // and addView below attaches it with default layout params.
        View view = inflater.inflate(R.layout.pw_marquee_all_view_layout, null);
        pwMarqueeView = view.findViewById(R.id.pw_marquee_view11);

        closeBtn = view.findViewById(R.id.pw_close_marquee_btn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pwMarqueeView.setVisibility(GONE);
                pwMarqueeView.stopScroll();
                closeBtn.setVisibility(GONE);
            }
        });

        addView(view);
    }

    public void show() {
        isShowMarquee();
    }

    public void hide() {
        pwMarqueeView.setVisibility(GONE);
        pwMarqueeView.stopScroll();
        closeBtn.setVisibility(GONE);
    }

    private void isShowMarquee() {
        String viewDetailStr = _mContext.getResources().getString(R.string.pw_view_details);
        String showText = PW_MainService.getInstance().getShowMarquee();
        String marqueeUrl = PW_MainService.getInstance().getMarqueeUrl();
        // Returns without touching any view when the text is the literal string "null", so the bar
        // keeps whatever visibility it already had.
        if (showText.equals("null")) {
            return;
        } else {
            if (!marqueeUrl.equals("null")) {
                showText += viewDetailStr;
            }
        }
        List<String> showNews = new ArrayList<>();
        showNews.add(showText);
        Activity activity = PW_MainService.getInstance().getActivity();
        // View changes are posted to the service's activity so that show() can be called off the
        // main thread. The button is made visible again here after an earlier close or hide.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeBtn.setVisibility(VISIBLE);
                pwMarqueeView.setVisibility(VISIBLE);
                pwMarqueeView.setData(showNews);
                pwMarqueeView.setMovementMethod(PW_MyLinkMovement.getInstance());
            }
        });

    }
}
