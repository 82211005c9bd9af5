/*
 * Builds signed HTTP request bodies and holds small helpers. getRequestBody merges the caller's
 * parameters with game, device and logged-in user fields from the PW_MainService singleton. It
 * wraps them in a one-element JSON array, sends that Base64-encoded under "o", and sends a salted
 * md5 of the same JSON under "s". Also converts bitmaps to PNG bytes and logs through Log.e.
 */
package com.selvodex.pwsdk.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.selvodex.pwsdk.service.PW_MainService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 *
 * 说明：工具类
 */
public class PW_Util {

    public static RequestBody getRequestBody(Map<String, String> parameters) {
        return getRequestBody(parameters, false);
    }

    /**
     * The caller's map is changed in place, and the fixed keys below overwrite any caller entries
     * with the same names.
     */
    public static RequestBody getRequestBody(Map<String, String> parameters, boolean isDebug) {

        if (parameters == null) {
            parameters = new HashMap<>();
        }

        MediaType mediaType = MediaType
                .parse("text/x-markdown; charset=utf-8");

        FormBody.Builder builder = new FormBody.Builder();

        parameters.put("game_id", String.valueOf(PW_MainService.getInstance().game_id));
        parameters.put("game_pack_id", String.valueOf(PW_MainService.getInstance().game_pack_id));
        parameters.put("client_screct", PW_MainService.getInstance().client_screct);
        parameters.put("device_id", PW_MainService.getInstance().getDeviceUUID());
        parameters.put("imei_id", PW_MainService.getInstance().getDeviceUUID());
        parameters.put("device_type", "android");

        // user_id and token are added only when a user is set and each value is non-empty, so
        // requests made before login carry neither.
        PW_UserInfo pwUserInfo = PW_MainService.getInstance().getPwUserInfo();
        if (pwUserInfo != null) {
            String user_id = pwUserInfo.getUser_id();
            String token = pwUserInfo.getToken();

            if (!TextUtils.isEmpty(user_id)) {
                parameters.put("user_id", user_id);
            }
            if (!TextUtils.isEmpty(token)) {
                parameters.put("token", token);
            }
        }

        if (isDebug) {
            // keep credentials out of the log output
            Map<String, String> logged = new HashMap<>(parameters);
            logged.remove("client_screct");
            logged.remove("token");
            printMsg("PW_Util", logged.toString());
        }

        // The server receives an array holding one object, e.g. [{"game_id":"1",...}], not a bare
        // object.
        List<Map<String, String>> list = new ArrayList<>();
        list.add(parameters);

        Gson gson = new Gson();

        String toJson = gson.toJson(list);

        // Base64.DEFAULT inserts line breaks into the encoded text.
        String val = Base64.encodeToString((toJson).getBytes(), Base64.DEFAULT);

        // signature: md5 of the JSON payload followed by the signing salt
        String md5 = PW_MainService.md5(toJson +  "YOUR_SIGN_SALT");

        Map<String, String> map = new HashMap<>();
        map.put("o", val);
        map.put("s", md5);

        return RequestBody.create(mediaType, gson.toJson(map));
    }

    /**
     * PNG is lossless, so the quality argument has no effect; with needRecycle the bitmap is
     * unusable after this call.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void printMsg(String TAG, String Msg) {
        // Messages are printed whenever the service has no instance yet, regardless of the debug
        // flag.
        if (PW_MainService.getInstance() == null || PW_MainService.getInstance().isDebug()) {
            Log.e(TAG, Msg);
        }
    }

    public static void printMsg(String Msg) {
        printMsg("PW_Util", Msg);
    }
}
