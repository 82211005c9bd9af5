/*
 * Sends a real-name check to the server's account/realAuth endpoint. It posts the full name and ID
 * card number with user_id and token from PW_MainService's current user info, and reports through
 * the PW_RealNameInterface passed in. authenticationAct is the public entry. The callbacks run on
 * an OkHttp worker thread, so the interface must not touch views directly.
 */
package com.selvodex.pwsdk.service;

import android.content.Context;

import com.google.gson.Gson;
import com.selvodex.pwsdk.realname.PW_RealNameInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PW_RealNameService {

	private static PW_RealNameService _instance;
	private Context _context;
	private final String TAG = "PW_RealNameService";

	public PW_RealNameService(){}

	public static PW_RealNameService getInstance() {
		if (null == _instance) {
			_instance = new PW_RealNameService();
		}
		return _instance;
	}

	public void authenticationAct(String name, String id, final PW_RealNameInterface pwRealNameInterface){
		startAuthentication(name, id, pwRealNameInterface);
	}

	private void startAuthentication(String fullName, String idCard, final PW_RealNameInterface pwRealNameInterface) {
		OkHttpClient okHttpClient = new OkHttpClient();
		Map<String, String> params = new HashMap<String, String>();
		// Requires a logged-in user, since getPwUserInfo is dereferenced for both user_id and
		// token.
		params.put("user_id", PW_MainService.getInstance().getPwUserInfo().user_id);
		params.put("full_name", fullName);
		params.put("idcard", idCard);
		params.put("token", PW_MainService.getInstance().getPwUserInfo().token);
		okHttpClient.newCall(new Request.Builder().url(PW_MainService.getInstance().mainUrl + "account/realAuth").post(PW_Util.getRequestBody(params)).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// null tells the interface that no server message is available; the same
						// happens for unparseable JSON below.
						pwRealNameInterface.sendFailure(null);
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String result = response.body().string();
						try {
							JSONObject json = new JSONObject(result);
							int err = json.getInt("err");
							// err 200 means verified. Any other code passes the server's msg to
							// sendFailure.
							if (err == 200) {
								String param = json.getJSONObject("c").toString();
								PW_UserInfo userinfo = new Gson().fromJson(param, PW_UserInfo.class);
								pwRealNameInterface.sendSuccess();
							} else {
								String msg = json.getString("msg");
								pwRealNameInterface.sendFailure(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							pwRealNameInterface.sendFailure(null);
						}
					}
				});
	}
}
