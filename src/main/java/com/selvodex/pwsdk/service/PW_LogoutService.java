/*
 * Sends a logout request to the server. On a success reply, it disables auto login, clears the
 * stored user in PW_MainService and notifies it. isLogouting rejects new requests while one is in
 * flight. Failures are only logged, which leaves the user info and the auto_login flag unchanged.
 */
package com.selvodex.pwsdk.service;

import android.content.Context;
import android.content.SharedPreferences;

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

public class PW_LogoutService {

    private static PW_LogoutService _instance;
    private boolean isLogouting;
    private String mainUrl;

    public  static PW_LogoutService getInstance(){

        if(_instance ==null)
        {
            _instance = new PW_LogoutService();
            // mainUrl is copied once when the instance is created, as in PW_LoginService.
            _instance.mainUrl = PW_MainService.getInstance().mainUrl;
        }
        return _instance;
    }

    public void logoutAction()
    {
        if(isLogouting){
            return;
        }

        isLogouting = true;
        OkHttpClient client = new OkHttpClient();
        // Stays empty, so the logout request carries no parameters.
        Map<String,String> paramMap = new HashMap<String,String>();

        Request request = new Request.Builder()
                .url(mainUrl+"account/logout")
                .post(PW_Util.getRequestBody(paramMap))
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PW_Util.printMsg("PW_MainService", "注销失败");
                isLogouting = false;
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared before parsing, so a malformed reply does not block later logout
                // attempts.
                isLogouting = false;
                try {
                    String returnMsg = response.body().string();
                    JSONObject jsonObject = new JSONObject(returnMsg);

                    // Success is judged by "err" being 200 in the body. Any other value, or a
                    // parse error, only logs a message.
                    if (200 == jsonObject.getInt("err")) {

                        saveUserInfo();
                        PW_MainService.getInstance().setPwUserInfo(null);
                        PW_MainService.getInstance().logoutSuccess();
                        PW_Util.printMsg("PW_LogoutService", "注销成功::"+returnMsg);

                    } else {
                        PW_Util.printMsg("PW_LogoutService", "注销失败1");
                    }
                } catch (Exception e) {
                    PW_Util.printMsg("PW_LogoutService", "注销失败2");
                }
            }
        });
    }

    /**
     * Only turns auto_login off; the last-login keys written by PW_LoginService stay in
     * preferences.
     */
    private void saveUserInfo(){
        SharedPreferences.Editor editor = PW_MainService.getInstance().getContext().getSharedPreferences("pw_sdk_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean("auto_login",false);
        editor.commit();
    }
}
