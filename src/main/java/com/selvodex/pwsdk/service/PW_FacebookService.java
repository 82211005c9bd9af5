/*
 * Wraps the Facebook SDK so that one shared instance can log a user in, share a link, or share a
 * local image, each gated on a usable access token. Each public entry point records the pending
 * action in fbAction and calls getToken. getToken either goes straight to handleFbAction or starts
 * a read-permission login, whose callback then reaches handleFbAction. handleFbAction dispatches
 * on fbAction: login passes the token to PW_LoginService, and shares open the dialog, whose result
 * ends in handleFbShare. initFacebook must run first, and the host activity must forward results
 * through onActivityResult.
 */
package com.selvodex.pwsdk.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.login.PW_LoginInterface;
import com.selvodex.pwsdk.login.PW_ShareInterface;
import com.selvodex.pwsdk.util.PW_FBActionType;
import com.selvodex.pwsdk.util.PW_Util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PW_FacebookService {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static  PW_FacebookService _instance;
    private String TAG = "PW_FacebookService";
    /**
     * Created in initFacebook and shared by the login callback and the share dialog, so
     * onActivityResult routes both kinds of result through this one manager.
     */
    private CallbackManager callbackManager;
    private ShareDialog mShareDialog;
    /**
     * Pending action that handleFbAction dispatches on and isHasFbToken checks. handleFbShare
     * resets it to LOGIN after every share outcome.
     */
    public PW_FBActionType fbAction = PW_FBActionType.LOGIN;
    private PW_ShareInterface shareCallback;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Activity used for UI-thread work; for LOGIN it is also cast to PW_LoginInterface when the
     * token is handed to PW_LoginService.
     */
    private Activity mActivity;
    /**
     * Share parameters: callShare reads the "Url" key and callImageShare reads the "path" key.
     * Each share call replaces the map.
     */
    private static Map<String,String> mFeedInfo;


    public  static PW_FacebookService getInstance(){

        if(_instance ==null)
        {
            _instance=new PW_FacebookService();
        }
        return _instance;
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    /**
     * Must be called before login or share, because both callbacks and the dialog are created
     * here. The dialog is built on PW_MainService's context cast to Activity, so that context must
     * be an Activity.
     */
    public void initFacebook(){
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        PW_Util.printMsg(TAG , "Facebook登录成功");
                        // An empty message means the token is now present, so handleFbAction
                        // continues the pending login or share.
                        handleFbAction("");
                    }

                    @Override
                    public void onCancel() {
                        PW_Util.printMsg(TAG , "Facebook登录取消");
                        // On cancel or error the token is usually null. For LOGIN, handleFbAction
                        // then shows this text in the failure toast; for shares it reports "token
                        // error" instead.
                        String error = PW_MainService.getInstance().getString(R.string.pw_login_cancel);
                        handleFbAction(error);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        PW_Util.printMsg(TAG , "Facebook登录错误");
                        PW_Util.printMsg(TAG , exception.getMessage());
                        handleFbAction(exception.getMessage());
                    }
                });

        mShareDialog = new ShareDialog((Activity) PW_MainService.getInstance().getContext());
        mShareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        PW_Util.printMsg(TAG , "Facebook分享成功");
                        handleFbShare(true,"");
                    }

                    @Override
                    public void onCancel() {
                        PW_Util.printMsg(TAG , "Facebook分享取消");
                        handleFbShare(false,"cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        PW_Util.printMsg(TAG , "Facebook分享失败");
                        handleFbShare(false,e.toString());
                    }
                });
    }

    /**
     * Login also goes through getToken, so an unexpired token skips the Facebook dialog and goes
     * straight to the account login.
     */
    public  void login(Activity activity){
        mActivity = activity;
        fbAction = PW_FBActionType.LOGIN;
        getToken();
    }

    /**
     * Unlike login, the activity comes from PW_MainService's context, which must therefore be an
     * Activity.
     */
    public  void share(Map<String, String> feedInfo,PW_ShareInterface callback){

        mActivity = (Activity) PW_MainService.getInstance().getContext();
        shareCallback = callback;
        mFeedInfo = feedInfo;
        fbAction = PW_FBActionType.SHARE;
        getToken();
    }
    public  void shareImage(Map<String, String> feedInfo,PW_ShareInterface callback){

        mActivity = (Activity) PW_MainService.getInstance().getContext();
        shareCallback = callback;
        mFeedInfo = feedInfo;
        fbAction = PW_FBActionType.SHARE_IMAGE;
        getToken();
    }

    private void getToken(){

        if(isHasFbToken()){
            handleFbAction("");
        }else{
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Sets the audience and behavior to their current values, then requests only
                    // public_profile. The result arrives through onActivityResult at the callback
                    // registered in initFacebook.
                    LoginManager.getInstance().setDefaultAudience(LoginManager.getInstance().getDefaultAudience());
                    LoginManager.getInstance().setLoginBehavior(LoginManager.getInstance().getLoginBehavior());
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
                }
            });
        }
    }

    /**
     * Reads the token fresh from the SDK instead of taking it from the login result. errorMsg is
     * used only in the LOGIN failure toast.
     */
    private void handleFbAction(String errorMsg){

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(fbAction == PW_FBActionType.LOGIN){

            if(accessToken!=null){
                String fbId = accessToken.getUserId();
                String fbToken = accessToken.getToken();
                // mActivity must implement PW_LoginInterface, or this cast throws
                // ClassCastException.
                PW_LoginService.getInstance().loginThirdAction("facebook",fbId,fbToken,(PW_LoginInterface) mActivity);
            }else{
                PW_MainService.getInstance().showToastMessage(R.string.pw_login_fail2," [Facebook] "+errorMsg);
            }

        }else if(fbAction == PW_FBActionType.SHARE){
            if(accessToken!=null){
                callShare();
            }else{
                handleFbShare(false,"token error");
            }
        }else if(fbAction == PW_FBActionType.SHARE_IMAGE){

            if(accessToken!=null){
                callImageShare();
            }else{
                handleFbShare(false,"token error");
            }
        }
    }

    private void clearTimer(){
        timer.cancel();
        timerTask.cancel();
    }

    /**
     * Every outcome clears shareCallback and resets fbAction to LOGIN, so the next call starts
     * clean. A failure also shows a toast even when no callback is set.
     */
    private void handleFbShare(boolean isSuccess,String error){

        if(isSuccess){
            if(shareCallback!=null){
                shareCallback.shareSuccess();
            }
        }else{
            PW_MainService.getInstance().showToastMessage("[Facebook Share]"+error);
            if(shareCallback!=null){
                shareCallback.shareFail();
            }
        }

        shareCallback = null;
        fbAction = PW_FBActionType.LOGIN;
    }

    private void callShare(){

        // Checked before mFeedInfo is read, so an unavailable dialog fails without touching the
        // map.
        if(!ShareDialog.canShow(ShareLinkContent.class))
        {
            handleFbShare(false,"can not show");
            return;
        }

        // Read before posting and captured as final for the Runnable; if the "Url" key is absent,
        // url is null.
        final String url = mFeedInfo.get("Url");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();
                mShareDialog.show(content);
            }
        });
    }

    private void callImageShare(){

        if(!ShareDialog.canShow(SharePhotoContent.class))
        {
            handleFbShare(false,"can not show");
            return;
        }

        // Lowercase "path", unlike the "Url" key used for link shares.
        String path = mFeedInfo.get("path");
        Bitmap image = openImage(path);

        if(image==null){
            handleFbShare(false,"image fail");
        }else{
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            mShareDialog.show(content);
        }

    }

    /**
     * Returns null when the file cannot be opened or read, or when BitmapFactory cannot decode it.
     * Exceptions are only printed.
     */
    private static Bitmap openImage(String path) {

        Bitmap image = null;

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(path));
            image = BitmapFactory.decodeStream(buf);
            buf.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Any unexpired token passes for LOGIN. For share actions the token must also hold the
     * public_profile permission. An expired token gives false in every case.
     */
    public boolean isHasFbToken(){

        boolean isHasFbToken = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken!=null && !accessToken.isExpired()){

            if(fbAction == PW_FBActionType.LOGIN){
                isHasFbToken = true;
            }else{
                isHasFbToken = accessToken.getPermissions().contains("public_profile");
            }
        }

        return  isHasFbToken;
    }

    /**
     * The host activity must call this from its own onActivityResult after initFacebook has run;
     * otherwise callbackManager is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
