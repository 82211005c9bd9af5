/*
 * Manages one floating view overlaid on the host activity, switched on or off by the flag passed
 * to init. When enabled, init builds PW_FloatViewMax and adds it full-screen on the UI thread.
 * showFloatView and hideFloatView then post show or hide to the UI thread. When the flag is false,
 * all three methods do nothing further.
 */
package com.selvodex.pwsdk.service;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selvodex.pwsdk.floatview.PW_FloatViewMax;

public class PW_FloatViewController {

    private static  PW_FloatViewController _instance;
    private Context _context;
    private PW_FloatViewMax floatViewMax;
    /**
     * Set only in init; false makes show and hide return at once.
     */
    private boolean isShowFloatView;

    public  static PW_FloatViewController getInstance(){

        if(_instance ==null)
        {
            _instance=new PW_FloatViewController();
        }
        return _instance;
    }
    private PW_FloatViewController(){

    }

    public void init(Context context ,boolean isFloatView){
        _context = context;
        isShowFloatView = isFloatView;

        if(!isShowFloatView){
            return;
        }

        // The view is attached to PW_MainService's activity, but show and hide post through
        // _context cast to Activity, so the context passed to init must be an Activity.
        final Activity activity = PW_MainService.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                //createView
                floatViewMax = new PW_FloatViewMax(activity);

                FrameLayout.LayoutParams lp =   new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.addContentView(floatViewMax, lp);
                floatViewMax.requestLayout();
                floatViewMax.invalidate();
            }
        });
    }

    public void showFloatView(){

        if (!isShowFloatView) {
            return;
        }

        // Shows only after the Runnable in init has created the view and a user is logged in;
        // otherwise the call is silently dropped.
        if(floatViewMax==null ||  PW_MainService.getInstance().getPwUserInfo() == null){
            return;
        }else {
            ((Activity)_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatViewMax.show();
                }
            });
        }
    }
    public void hideFloatView(){

        if (!isShowFloatView) {
            return;
        }

        if(floatViewMax==null){
            return;
        }
        else {
            ((Activity)_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatViewMax.hide();
                }
            });

        }

    }
}
