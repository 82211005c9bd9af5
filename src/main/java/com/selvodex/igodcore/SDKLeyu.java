/*
 * Bridges the game's JavaScript layer to the PW SDK for login, logout, payment, sharing and role
 * reporting. init starts the SDK with the Activity and fixed ids. login, logout, pay and
 * shareImgLocal queue their real* counterparts on the Cocos2d-x GL thread, while share and
 * submitRoleData call the SDK on the caller's thread. SDK callbacks are sent to
 * cc.SDKLeyu.getInstance()._eventReceiver through _eventMsg, and JSON parse failures are reported
 * as on...Except events. onActivityResult forwards Activity results to PW_MainService.
 */
package com.selvodex.igodcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvodex.igodcore.service.SDKClass;
import com.selvodex.pwsdk.login.PW_LoginInterface;
import com.selvodex.pwsdk.login.PW_LogoutInterface;
import com.selvodex.pwsdk.login.PW_ShareInterface;
import com.selvodex.pwsdk.pay.PW_PayInterface;
import com.selvodex.pwsdk.service.PW_FacebookService;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.util.PW_UserInfo;

import java.util.IdentityHashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class SDKLeyu extends SDKClass {
    static String LYTag = "SDKLeyu";
    /**
     * Shared instance, overwritten by each constructor call and created lazily by getInstance.
     */
    private static SDKLeyu mInstace;

    public SDKLeyu(){
        mInstace = this;
    }

    public static SDKLeyu getInstance(){
        if( mInstace == null ){
            mInstace =  new SDKLeyu();
        }
        return mInstace;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        //获取活动
        Activity activity = (Activity) context;
        //SDK初始化
        PW_MainService.getInstance();
        // The context passed to init is cast to Activity for initSDK, so a non-Activity context
        // throws here. Debug mode is switched on right after.
        PW_MainService.initSDK(activity, 1005, 100040, "YOUR_PW_APP_KEY");
        PW_MainService.getInstance().setDebug(true);
    }

    /**
     * Queues realLogin on the GL thread and returns at once, before login starts.
     */
    public static void login(){
        ((Cocos2dxActivity) SDKWrapper.getInstance().getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                realLogin();
            }
        });
    }

    public static void realLogin(){
        // The logout callback given with login reports onLogout with 1, while realLogout reports
        // 2, so the game can tell the two logout paths apart by data.
        PW_MainService.getInstance().loginSDK(new PW_LoginInterface() {
            @Override
            public void loginSuccess(PW_UserInfo userInfo) {
                try {
                    // Success sends {"pudid":<user id>,"token":<token>} as onLoginSucceed. A
                    // failure while building that JSON is reported under the onPayExcept event
                    // name.
                    JSONObject cmsg = new JSONObject();
                    cmsg.put("pudid",userInfo.getUser_id());
                    cmsg.put("token", userInfo.getToken());
                    SDKLeyu.getInstance()._eventMsg("onLoginSucceed", cmsg.toString());
                }catch ( Exception e ){
                    SDKLeyu.getInstance()._eventMsg("onPayExcept", e.toString());
                }
            }

            @Override
            public void loginFail(String msg) {
                SDKLeyu.getInstance()._eventMsg("onLoginFail", msg);
            }
        }, new PW_LogoutInterface() {
            @Override
            public void logoutSuccess() {
                SDKLeyu.getInstance()._eventMsg("onLogout", "1");
            }
        });
    }

    public static void logout(){
        ((Cocos2dxActivity) SDKWrapper.getInstance().getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                realLogout();
            }
        });
    }

    public static void realLogout(){
        PW_MainService.getInstance().logoutSDK(new PW_LogoutInterface() {
            @Override
            public void logoutSuccess() {
                SDKLeyu.getInstance()._eventMsg("onLogout", "2");
            }
        });
    }

    public static void pay(final String msg){
        ((Cocos2dxActivity) SDKWrapper.getInstance().getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                realPay(msg);
            }
        });
    }

    public static void realPay(String msg){
        // The pay callback is replaced on every call before pay, so the cancel and check results
        // go to the game as onPayCancel and onPayCheck.
        PW_MainService.getInstance().setPayCallback(new PW_PayInterface() {
            @Override
            public void cancelPay(String msg) {
                SDKLeyu.getInstance()._eventMsg("onPayCancel", msg);
            }

            @Override
            public void checkPay(String msg) {
                SDKLeyu.getInstance()._eventMsg("onPayCheck", msg);
            }
        });
        try {
            // All nine fields are required, and roleLv must be an integer. A missing field throws
            // before pay is called, and the game gets onPayExcept with the exception text.
            JSONObject payMsg = new JSONObject(msg);

            String orderId = payMsg.getString("orderId");
            String roleId = payMsg.getString("roleId");
            String roleName = payMsg.getString("roleName");
            int roleLv = payMsg.getInt("roleLv");
            String serverId = payMsg.getString("serverId");
            String productId = payMsg.getString("productId");
            String rechargeId = payMsg.getString("rechargeId");
            String productName = payMsg.getString("productName");
            String notifyUrl = payMsg.getString("notifyUrl");
            Log.e(LYTag, "调用支付");
            PW_MainService.getInstance().pay(orderId,roleId,roleName,roleLv,serverId,productId,rechargeId,productName,notifyUrl);
        }catch ( Exception e){
            getInstance()._eventMsg("onPayExcept", e.toString());
        }
    }

    /**
     * Unlike login, pay and shareImgLocal, share calls readlShare directly instead of queuing it
     * with runOnGLThread.
     */
    public static void share(final String url){
        readlShare(url);
    }

    public static void readlShare(final String url){
        // IdentityHashMap compares keys by reference; each call puts a single Url entry.
        Map<String, String> params = new IdentityHashMap<String, String>();
        params.put("Url",url);
        PW_FacebookService.getInstance().share(params, new PW_ShareInterface() {
            @Override
            public void shareSuccess() {
                Log.e(LYTag, "分享成功");
                // Both share outcomes send an empty data string, so the game learns only success
                // or failure.
                SDKLeyu.getInstance()._eventMsg("onShareSucceed", "");
            }

            @Override
            public void shareFail() {
                Log.e(LYTag, "分享失败");
                SDKLeyu.getInstance()._eventMsg("onShareFail", "");
            }
        });
    }

    public static void shareImgLocal(final String path){
        ((Cocos2dxActivity) SDKWrapper.getInstance().getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                realShareImgLocal(path);
            }
        });
    }

    /**
     * The local image path goes under the key path, and the results use the same onShareSucceed
     * and onShareFail events as share.
     */
    public static void realShareImgLocal(final String path){
        Map<String, String> params = new IdentityHashMap<String, String>();
        params.put("path",path);
        PW_FacebookService.getInstance().shareImage(params, new PW_ShareInterface() {
            @Override
            public void shareSuccess() {
                Log.e(LYTag, "分享成功");
                SDKLeyu.getInstance()._eventMsg("onShareSucceed", "");
            }

            @Override
            public void shareFail() {
                Log.e(LYTag, "分享失败");
                SDKLeyu.getInstance()._eventMsg("onShareFail", "");
            }
        });
    }

    /**
     * Unlike realPay, serverId is read as an integer here. The long passed after the vip value is
     * System.currentTimeMillis(), not a field from msg. Any missing or non-integer field yields
     * onSubmitExcept.
     */
    public static void submitRoleData(final String msg){
        try {
            JSONObject roleMsg = new JSONObject(msg);//{"roleId":"","roleName":"","roleLv":"","serverId":"","vip":""};
            int serverId = roleMsg.getInt("serverId");
            String roleId = roleMsg.getString("roleId");
            int roleLv = roleMsg.getInt("roleLv");
            int roleVip = roleMsg.getInt("vip");
            long roleCT = System.currentTimeMillis();
            String roleName = roleMsg.getString("roleName");
            PW_MainService.getInstance().upperUserInfo(serverId, roleId, roleLv, roleVip, roleCT, roleName);
        }catch (Exception e){
            getInstance()._eventMsg("onSubmitExcept", e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PW_MainService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SDKUtil.getDeviceUUID and the IronSource user-id fallback both return this value.
     */
    public static String getDeviceUUID() {
        return PW_MainService.getInstance().getDeviceUUID();
    }

    /**
     * Same bridge as in SDKIronSource, but targeting cc.SDKLeyu. Only backslashes, single quotes,
     * newlines and carriage returns are escaped, so JSON such as {"a":"b"} passes through
     * unchanged, and null becomes 'null'.
     */
    private void _eventMsg(final String eventName, final String eventData) {
        // escape the data so it stays inside the JS string literal
        final String safeData = eventData == null ? null
                : eventData.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        ((Cocos2dxActivity) SDKWrapper.getInstance().getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.SDKLeyu.getInstance()._eventReceiver('"+ eventName +"','"+ safeData +"')");
            }
        });
    }
}
