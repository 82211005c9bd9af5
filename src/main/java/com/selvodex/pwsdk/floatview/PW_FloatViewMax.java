/*
 * Hosts a draggable floating button and a three-button menu (exit, people, gift) in one inflated
 * layout, and keeps the menu placed and shown in step with the button. The button reports drag
 * positions through a touch callback, which moves the menu and hides it while dragging. A click
 * toggles the menu, and an opened menu is collapsed again 3 seconds later by a delayed HIDE
 * message. The people and gift buttons both hide the button and open the user-info page, while
 * exit hides it and starts the exit activity; show and hide forward to the float view's own
 * showView and hideView.
 */
package com.selvodex.pwsdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.floatview.userinfo.PW_LoginExitActivity;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.service.PW_UserInfoService;

public class PW_FloatViewMax extends FrameLayout {

    private PW_NewFloatView pwNewFloatView;
    private ImageButton exitBtn;
    private ImageButton peopleBtn;
    private ImageButton giftBtn;
    private LinearLayout linearLayout;
    private Context mContext;
    private boolean isCanHide;
    private static final int HIDE = 0;

    /**
     * Receives the delayed HIDE message that collapses the menu; removing any pending HIDE before
     * each toggle stops an earlier timer from closing a menu that was just reopened.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == HIDE){
                isCanHide = true;
                if(isCanHide){
                    linearLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    public PW_FloatViewMax(Context context){
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The layout is inflated with no parent and then added as this FrameLayout's only child,
        // so the root's own layout_ attributes from XML are not applied.
        View floatViewMax = LayoutInflater.from(mContext).inflate(R.layout.pw_widget_float_view_max, null);
        exitBtn = floatViewMax.findViewById(R.id.pw_float_backBtn);
        peopleBtn = floatViewMax.findViewById(R.id.pw_float_peopleBtn);
        giftBtn = floatViewMax.findViewById(R.id.pw_float_giftBtn);
        pwNewFloatView = floatViewMax.findViewById(R.id.pw_new_float_view);
        linearLayout = floatViewMax.findViewById(R.id.pw_float_ll_menu);
        addView(floatViewMax);
        // Listeners are wired only after every findViewById above, so each view field they touch
        // is already assigned.
        floatViewAct();
    }

    private void floatViewAct() {
        // Returning false lets the touch carry on to the float view's own onTouchEvent, which does
        // the real dragging; startMove only registers the callback, and it is registered again on
        // every touch.
        pwNewFloatView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pwNewFloatView.startMove(new PW_FloatOnTouchInterface() {
                    @Override
                    public void touchMove(float touchX, float touchY) {
                        linearLayout.setX(touchX);
                        linearLayout.setY(touchY);
                    }

                    @Override
                    public void isMoveShow(Integer visibility) {
                        linearLayout.setVisibility(visibility);
                    }
                });
                return false;
            }
        });

        pwNewFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickAct flips the float view's click state and passes the new value back; true
                // shows the menu and restarts the 3000 ms HIDE timer, false hides the menu at
                // once.
                pwNewFloatView.clickAct(new PW_FloatClickInterfacer() {
                    @Override
                    public void isClickAct(boolean isClick) {
                        handler.removeMessages(HIDE);
                        if(isClick){
                            linearLayout.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(HIDE, 3000);
                        }else {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        peopleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                openUserInfo();
            }
        });

        giftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                openUserInfo();
            }
        });

        exitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // The exit activity is started from the main service's context, not from this
                // view's context.
                Context context = PW_MainService.getInstance().getContext();
                Intent intent = new Intent(context, PW_LoginExitActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Reads the game pack id and user id from the main service's current user info and hands them,
     * with a fixed numeric argument, to the user-info service.
     */
    public void openUserInfo(){
        String packID = PW_MainService.getInstance().getPwUserInfo().game_pack_id;
        String userId = PW_MainService.getInstance().getPwUserInfo().user_id;
        PW_UserInfoService.getInstance().openUserInfoUrl(packID,123456,userId);
    }

    public void show() {
        this.pwNewFloatView.setVisibility(View.VISIBLE);
        this.pwNewFloatView.showView();
    }

    /**
     * hideView also reports isClick=false to the last click callback, and that callback closes the
     * menu.
     */
    public void hide() {
        this.pwNewFloatView.setVisibility(View.GONE);
        this.pwNewFloatView.hideView();
    }
}
