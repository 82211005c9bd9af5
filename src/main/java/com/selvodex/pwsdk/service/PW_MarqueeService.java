/*
 * Lazily creates one shared instance that owns a single notice view. initMarquee adds the view,
 * hidden, over the given activity; openMarquee and closeMarquee show and hide it. Both return at
 * once while the field is still null. The field is set inside the posted runnable, so a call made
 * off the UI thread just after initMarquee can find it null and do nothing.
 */
package com.selvodex.pwsdk.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selvodex.pwsdk.marquee.PW_MarqueeAllView;

/**
 * Puts the notice over the game activity and shows or hides it.
 */
public class PW_MarqueeService {

    private static PW_MarqueeService _instance;
    private PW_MarqueeAllView marqueeAllView;

    public static PW_MarqueeService getInstance() {
        if (_instance == null) {
            _instance = new PW_MarqueeService();
        }
        return _instance;
    }

    public void initMarquee(final Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                marqueeAllView = new PW_MarqueeAllView(activity);
                // Full width, with the height of the notice; addContentView lays it over the
                // activity's existing content.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gone before it is added, so it takes no space until openMarquee runs.
                marqueeAllView.setVisibility(View.GONE);
                activity.addContentView(marqueeAllView, lp);
            }
        });
    }

    public void openMarquee() {
        if (marqueeAllView == null) {
            return;
        }
        // Posts to PW_MainService's activity, not to the one given to initMarquee.
        PW_MainService.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The view is made visible before its show runs.
                marqueeAllView.setVisibility(View.VISIBLE);
                marqueeAllView.show();
            }
        });
    }

    public void closeMarquee() {
        if (marqueeAllView == null) {
            return;
        }
        PW_MainService.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Reverse order of openMarquee: hide runs first, then the view is removed from
                // layout.
                marqueeAllView.hide();
                marqueeAllView.setVisibility(View.GONE);
            }
        });
    }
}
