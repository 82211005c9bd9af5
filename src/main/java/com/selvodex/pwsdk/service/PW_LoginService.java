/*
 * Sends account login requests to the server and records the result. Both public entry points
 * funnel into one private loginAction, which sends the type, credentials and third-party ids
 * together and leaves unused fields empty. On success, the "c" payload becomes a PW_UserInfo that
 * is stored in PW_MainService, reported to the caller, and saved for auto login. Every failure
 * path turns auto login off and calls loginFail. isLogining rejects new requests while one is in
 * flight.
 */
package com.selvodex.pwsdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.login.PW_LoginInterface;
import com.selvodex.pwsdk.util.PW_UserInfo;
import com.selvodex.pwsdk.util.PW_Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PW_LoginService {
    private static PW_LoginService _instance;
    private String mainUrl;
    private boolean isLogining;
    private String username;
    private String password;
    private String loginType;
    private String thirdUid;
    private String thirdToken;
    private PW_LoginInterface  pwLoginInterface;

    public  static PW_LoginService getInstance(){

        if(_instance ==null)
        {
            _instance = new PW_LoginService();
            // mainUrl is copied once when the instance is created, so PW_MainService must have its
            // URL set before the first call.
            _instance.mainUrl = PW_MainService.getInstance().mainUrl;
        }
        return _instance;
    }
    /**
     * Third-party login sends an empty username and password. For example,
     * loginThirdAction("facebook", id, token, x) sends username "" and third_uid id.
     */
    public void loginThirdAction(String type , String thirdId , String thirdToken ,PW_LoginInterface login ){
        loginAction(type,"","", thirdId , thirdToken,login);
    }
    public void loginAction(String type ,String userName, String password ,PW_LoginInterface login){
       loginAction(type,userName,password, "" , "",login);
    }

    private void loginAction(String type ,String userName, String password ,String thirdId , String thirdToken ,PW_LoginInterface login)
    {
        // The callback is replaced even when a request is already in flight, so that request's
        // result goes to the newest caller.
        pwLoginInterface = login;
        if(isLogining){
            return;
        }

        // A blocked guest login only shows a toast; neither loginSuccess nor loginFail is called.
        if(type.equals("tourist") && PW_MainService.getInstance().isCanTouristLogin == false){
            PW_MainService.getInstance().showToastMessage(R.string.pw_login_guestlock);
            return;
        }

        // Kept in fields so saveUserInfo can store them after the asynchronous response arrives.
        username = userName;
        this.password = password;
        loginType = type;
        this.thirdUid = thirdId;
        this.thirdToken = thirdToken;

        isLogining = true;
        OkHttpClient client = new OkHttpClient();
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("username", userName);
        paramMap.put("code", userName); //同步帳號欄位
        paramMap.put("password", password);
        paramMap.put("login_type", type);
        paramMap.put("third_uid", thirdId);
        paramMap.put("third_token", thirdToken);

        Request request = new Request.Builder()
                .url(mainUrl+"account/login")
                .post(PW_Util.getRequestBody(paramMap))
                .build();

        // OkHttp runs these callbacks on a background thread, so the PW_LoginInterface methods are
        // called off the UI thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                cancelAutoLogin();
                PW_Util.printMsg("PW_LoginService", "登录失败");
                isLogining = false;
                pwLoginInterface.loginFail(PW_MainService.getInstance().getString(R.string.pw_login_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared before parsing, so a malformed response still allows a new login
                // attempt.
                isLogining = false;
                try {

                    String returnMsg = response.body().string();
                    PW_Util.printMsg("PW_LoginService", "登录请求成功::"+returnMsg);
                    JSONObject jsonObject = new JSONObject(returnMsg);

                    // Success is decided by "err" being 200 in the JSON body, not by the HTTP
                    // status, and the user data sits under "c".
                    if (200 == jsonObject.getInt("err")) {

                        String coinfo = jsonObject.getJSONObject("c").toString();
                        // bind_phone is taken only for guest logins that return it; every other
                        // success sets it to 0.
                        if(jsonObject.getJSONObject("c").has("bind_phone") && type.equals("tourist")){
                            PW_MainService.getInstance().bind_phone = jsonObject.getJSONObject("c").getInt("bind_phone");
                        }else {
                            PW_MainService.getInstance().bind_phone = 0;
                        }

                        Gson gson = new Gson();
                        PW_UserInfo userInfo = gson.fromJson(coinfo, PW_UserInfo.class);

                        PW_MainService.getInstance().setPwUserInfo(userInfo);
                        pwLoginInterface.loginSuccess(userInfo);
                        PW_MainService.getInstance().loginSuccess();
                        // Saved only after both callbacks have run; saveUserInfo skips guest
                        // logins.
                        saveUserInfo();

                    } else {

                        cancelAutoLogin();
                        String message = jsonObject.getString("msg");
                        pwLoginInterface.loginFail(message);
                    }
                } catch (Exception e) {
                    cancelAutoLogin();
                    pwLoginInterface.loginFail(PW_MainService.getInstance().getString(R.string.pw_login_fail));
                }
            }
        });
    }

    private void  cancelAutoLogin(){
        SharedPreferences.Editor editor = PW_MainService.getInstance().getContext().getSharedPreferences("pw_sdk_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean("auto_login",false);
        editor.commit();
    }

    /**
     * Guest logins store nothing. "wechat" stores the username as the weixin code, "facebook" and
     * "google" store the third-party id and token, and any other type stores the username and
     * password. Every stored login also sets auto_login true and records last_login_type.
     */
    private void saveUserInfo(){

        if(loginType.equals("tourist")){
            return;
        }

        SharedPreferences.Editor editor = PW_MainService.getInstance().getContext().getSharedPreferences("pw_sdk_info", Context.MODE_PRIVATE).edit();

        if(loginType.equals("wechat")){
            editor.putString("last_login_weixin_code",username);
        } else if(loginType.equals("facebook")||loginType.equals("google")){
            editor.putString("last_login_third_id",thirdUid);
            editor.putString("last_login_third_token",thirdToken);
        }
        else {
            editor.putString("last_login_username",username);
            editor.putString("last_login_password",password);
        }

        editor.putBoolean("auto_login",true);
        editor.putString("last_login_type",loginType);
        editor.commit();

    }
}
