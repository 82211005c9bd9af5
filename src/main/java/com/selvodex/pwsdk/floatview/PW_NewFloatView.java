/*
 * Turns an image view into a floating button that the user drags around the screen, that snaps to
 * the nearer side on release, and that fades to a side-specific edge image after 3 seconds without
 * activity. onTouchEvent keeps the view inside screenWidth and screenHeight while moving and
 * reports a menu position through the registered touch callback; a release within 18 pixels of the
 * press point counts as a click via performClick. The fade runs in mHandler on a HIDE_OUT message
 * guarded by mCanHide: release, clickAct and showView schedule it, and ACTION_DOWN cancels it. The
 * isClick toggle is shared by clickAct, the fade and hideView, which report it to the registered
 * click callback.
 */
package com.selvodex.pwsdk.floatview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.util.PW_ScaleUtils;

public class PW_NewFloatView extends AppCompatImageView {
    private static final String TAG = "PW_NewFloatView";

    ///记录浮点屏幕起始位置的X 与Y
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Maximum raw-pixel distance on each axis between press and release for the gesture to still
     * count as a click.
     */
    private static final float TOLERANCE_RANGE = 18f;//移动容差范围

    /**
     * Records which edge the view last snapped to; the fade uses it to pick the right or left edge
     * image.
     */
    private Boolean mIsRight=false;
    //控件的宽
    private int width;
    //控件的高
    private int height;

    //上下文
    private Context mContext;
    /**
     * Gate for the fade: HIDE_OUT fades only while this is true and then clears it, so repeated
     * messages do nothing until something sets it again.
     */
    private Boolean mCanHide=true;

    //隐藏消息
    private static final int HIDE_OUT = 2;
    private static final int ANIMATION_DURATION = 110;
    /**
     * Alpha that the view fades down to when idle; ACTION_DOWN and ACTION_MOVE restore it to 1.0.
     */
    private static final float ASSIST_TOUCH_VIEW_ALPHA_RATE = 0.3f;

    //是否点击
    private boolean isClick = false;

    /**
     * Offsets subtracted from the raw-coordinate drag target, letting a caller shift the view's
     * placement by a fixed amount.
     */
    int xCorrection = 0;
    int yCorrection = 0;
    //触摸点x
    private float touchX;
    //触摸点Y
    private float touchY;

    private PW_FloatClickInterfacer pwFloatClickInterfacer;

    private PW_FloatOnTouchInterface pwFloatOnTouchInterface;

    public PW_NewFloatView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Field initializers have already run by this point and read the activity from the main
     * service, so that activity must exist before either constructor is called. The real display
     * size, including system bars on KitKat and later, then overwrites the screen size taken from
     * the resource metrics.
     */
    public PW_NewFloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        //获取Activity对象
        Activity activity = PW_MainService.getInstance().getActivity();
        //获取WindowManager对象
        WindowManager windowManager = activity.getWindowManager();
        //得到Display对象
        Display display = windowManager.getDefaultDisplay();
        //Point用来表示一个2D坐标系统中的一个点的x和y坐标
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //获取包含系统装饰(导航栏)在内的真实尺寸
            display.getRealSize(point);
        }else{
            //获取除去系统装饰后可用的尺寸
            display.getSize(point);
        }
        this.screenWidth = point.x;
        this.screenHeight = point.y;
    }
    public void setxCorrection(int xCorrection) {
        this.xCorrection = xCorrection;
    }

    public void setyCorrection(int yCorrection) {
        this.yCorrection = yCorrection;
    }

    /**
     * These initializers run after super() and before the rest of each constructor body; the attrs
     * constructor later replaces screenWidth and screenHeight.
     */
    DisplayMetrics dm = getResources().getDisplayMetrics();
    //屏幕尺寸
    public int screenWidth = dm.widthPixels;
    public int screenHeight = dm.heightPixels;

    //Display对象
    Display display = PW_MainService.getInstance().getActivity().getWindowManager().getDefaultDisplay();
    //创建DisplayMetrics对象
    DisplayMetrics metrics = new DisplayMetrics();
    //屏幕宽度
    public float denSize = display.getWidth();

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
    /**
     * Empty override: this view has no children, and its on-screen position comes from setX and
     * setY.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制之后再获取宽高,否则宽高为零
        width = getWidth();
        height = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指按下
                setAlpha(1.0f);
                clearAnimation();
                mHandler.removeMessages(HIDE_OUT);
                touchX = event.getX();
                touchY = event.getY();
                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();
                setBackgroundResource(R.drawable.pw_float_bg);
                return true;
            case MotionEvent.ACTION_MOVE:
                //手指移动
                if(Math.abs( touchX - event.getX())>3&&Math.abs( touchY - event.getY())>3){
                    isClick = false;
                }
                setAlpha(1.0f);
                //点相对控件的坐标绝对坐标屏幕的坐标
                float targetY=event.getRawY()-touchY-yCorrection;
                float targetX = event.getRawX() - touchX-xCorrection;
                //限制在屏幕范围内的X
                float left;
                if ( targetX < 0) {
                    left = 0;
                } else if (width+targetX > screenWidth) {
                    left = screenWidth-width;
                } else {
                    left = targetX;
                }

                if (targetY < 0) {
                    targetY = 0;
                } else if (height + targetY > screenHeight) {
                    targetY= (screenHeight-height);
                }
                setY(targetY);
                setX(left);

                // The menu goes just right of the button. Example: width 100, targetX 200 and rawX
                // 300 on a 1080 screen give 300. When the finger is on the right half, the menu
                // shifts left by three widths plus 30 dp so it opens toward the screen instead.
                float menuX;
                if ( targetX < 0) {
                    menuX = width;
                } else if (width+targetX > screenWidth) {
                    menuX = screenWidth;
                } else {
                    menuX = targetX + width;
                }
                if(event.getRawX()>screenWidth/2){
                    menuX = menuX -3*width - PW_ScaleUtils.dip2px(mContext,30f);
                }
                if(pwFloatOnTouchInterface != null){
                    pwFloatOnTouchInterface.touchMove(menuX,targetY);
                    // The menu stays hidden for the whole drag; only a click shows it again.
                    pwFloatOnTouchInterface.isMoveShow(View.GONE);
                }
                setBackgroundResource(R.drawable.pw_float_bg);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                //手指抬起
                if ((getX() + width / 2f) > screenWidth / 2) {
                    mIsRight=true;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), screenWidth - width);
                    objectAnimator.setDuration(20);
                    objectAnimator.start();

                    if(pwFloatOnTouchInterface != null){
                        // On the right edge the menu sits three button widths plus 15 dp in from
                        // the screen's right side; on the left it starts one width in.
                        pwFloatOnTouchInterface.touchMove( (screenWidth-width*3)-PW_ScaleUtils.dip2px(mContext,15f),getY());
                    }
                } else {
                    mIsRight =false;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), 0);
                    objectAnimator.setDuration(20);
                    objectAnimator.start();

                    if(pwFloatOnTouchInterface != null){
                        pwFloatOnTouchInterface.touchMove(width,getY());
                    }
                }
                // Re-arms the fade so the button dims 3 seconds after each release unless another
                // touch cancels it.
                mCanHide=true;

                mHandler.sendEmptyMessageDelayed(HIDE_OUT, 3000L);
                touchX = 0;
                touchY = 0;

                float mMoveEndX = event.getRawX();
                float mMoveEndY = event.getRawY();
                // A click needs less than 18 pixels of movement on both axes between the raw down
                // and up points.
                if (Math.abs(mMoveEndX - mTouchStartX) < TOLERANCE_RANGE && Math.abs(mMoveEndY - mTouchStartY) < TOLERANCE_RANGE) {
                    performClick();
                    return true;
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the thread that created this view, where it changes alpha and background.
            switch (msg.what){
                case HIDE_OUT:
                    if(!mCanHide){
                        return;
                    }
                    mCanHide = false;
                    isClick = false;
                    ObjectAnimator.ofFloat(PW_NewFloatView.this, "alpha", 1.0f, ASSIST_TOUCH_VIEW_ALPHA_RATE).setDuration(ANIMATION_DURATION).start();
                    if (mIsRight) {//右边
                        setBackgroundResource(R.drawable.pw_image_float_right);
                    }else {//左边
                        setBackgroundResource(R.drawable.pw_image_float_left);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the click state and stores the callback for hideView. Opening schedules the fade for
     * 3 seconds later, closing schedules it with no delay, and the callback is told the new state
     * after the fade is queued.
     */
    public void clickAct(PW_FloatClickInterfacer floatClickInterfacer){
        this.pwFloatClickInterfacer = floatClickInterfacer;
        mHandler.removeMessages(HIDE_OUT);
        isClick = !isClick;
        if(isClick) {
            mCanHide=true;
            mHandler.sendEmptyMessageDelayed(HIDE_OUT, 3000L);
        }else{
            mCanHide=true;
            mHandler.sendEmptyMessageDelayed(HIDE_OUT, 0L);
        }
        if(floatClickInterfacer != null){
            floatClickInterfacer.isClickAct(isClick);
        }
        invalidate();
    }

    /**
     * A null callback is ignored, so the previously registered one stays in effect.
     */
    public void startMove(PW_FloatOnTouchInterface onTouchInterface){
        if(onTouchInterface != null){
            this.pwFloatOnTouchInterface = onTouchInterface;
        }
    }

    /**
     * HIDE_OUT is posted with no delay, so a newly shown button fades once the current message has
     * been handled.
     */
    public void showView(){
        mCanHide=true;
        this.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(HIDE_OUT, 0L);
    }

    /**
     * Resets the click state and tells the stored callback false so it can close its menu.
     */
    public void hideView(){
        this.setVisibility(View.GONE);
        isClick = false;
        if(pwFloatClickInterfacer != null){
            pwFloatClickInterfacer.isClickAct(isClick);
        }
    }
}
