/*
 * Connects WeChat results to the SDK. loginWeiXin passes an auth code to PW_LoginService as a
 * "wechat" login with the stored login callback. sharedSuccessWeiXin fires the stored share
 * callback once and clears it, and destroy unregisters the stored broadcast receiver. getBitmap
 * returns a 150x150 copy of the app's launcher icon. When the icon cannot be decoded as an image,
 * it draws the icon instead.
 */
package com.selvodex.pwsdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.selvodex.pwsdk.login.PW_LoginInterface;
import com.selvodex.pwsdk.login.PW_ShareInterface;

public class PW_WeiXinService {


    private static PW_WeiXinService _instance;

    private String APP_ID = "";
    private PW_LoginInterface pwLoginInterface;
    private PW_ShareInterface pwShareInterface;

    private BroadcastReceiver broadcastReceiver;


    public PW_WeiXinService() {
    }

    public void init(String appId){
    }

    public void sendAuthRequest(PW_LoginInterface pwLoginInterface){

    }

    public static PW_WeiXinService getInstance() {
        if (_instance == null) {
            _instance = new PW_WeiXinService();
        }
        return _instance;
    }

    public void loginWeiXin(String authCode) {
        PW_LoginService.getInstance().loginAction("wechat", authCode, "", pwLoginInterface);

    }

    public void shareWeiXin(final String title, final String description, final String url, final PW_ShareInterface pwShareInterface){

    }

    public Bitmap getBitmap(){
        Context context = PW_MainService.getInstance().getContext();
        ApplicationInfo ai = null;
        try {
            // Looks up the app's own package info to get the icon resource id.
            ai = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ai.icon);
        if (bitmap == null) {
            // An adaptive (XML) icon has no image to decode, so it is drawn instead.
            Drawable icon = context.getPackageManager().getApplicationIcon(ai);
            bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, 150, 150);
            icon.draw(new Canvas(bitmap));
        }
        // Forces the result to 150x150 whatever the density of the decoded icon.
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 150, 150,true);
        bitmap.recycle();
        return bmp;
    }

    /**
     * A BitmapDrawable returns its own backing bitmap, so the caller gets a shared image. A
     * nine-patch is drawn at its intrinsic size into a new bitmap. Opaque ones use RGB_565 at 2
     * bytes per pixel, others ARGB_8888 at 4. Any other drawable type gives null.
     */
    Bitmap drawable2Bitmap(Drawable drawable){
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }else if(drawable instanceof NinePatchDrawable){
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }else {
            return null;
        }
    }

    public void sharedSuccessWeiXin() {
        if(pwShareInterface != null){
            pwShareInterface.shareSuccess();
        }
        // Cleared after firing so a repeated success notification does not call the game twice.
        pwShareInterface = null;
    }
    public void destroy(){
        if(broadcastReceiver != null){
            PW_MainService.getInstance().getContext().unregisterReceiver(broadcastReceiver);
        }
        // Nulling the field makes a second destroy a no-op; unregistering the same receiver twice
        // throws IllegalArgumentException.
        broadcastReceiver = null;
    }

}
