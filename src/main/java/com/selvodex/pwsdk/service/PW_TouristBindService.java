/*
 * Binds a guest device account to a mail account by posting username, password, code and the
 * device UUID to account/touristBindMailer. On err 200 the interface passed to startBind gets
 * confirmBind. A server error or a network or parse failure only shows a toast, and that interface
 * gets no failure call. startOpenActivity is a separate step: it stores a callback and launches
 * PW_TouristBindActivity, and getCallback hands that stored callback back. The interface given to
 * startBind is used directly and never stored.
 */
package com.selvodex.pwsdk.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.bind.PW_TouristBindActivity;
import com.selvodex.pwsdk.bind.PW_TouristBindInterface;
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

public class PW_TouristBindService {

	private static PW_TouristBindService _instance;
	private PW_TouristBindInterface pwTouristBindInterface;
	private final static String TAG = "PW_TouristBindService";
	private String mainUrl;
	private Context mContext;

	public PW_TouristBindService() {
	}

	public static PW_TouristBindService getInstance() {
		if (null == _instance) {
			_instance = new PW_TouristBindService();
			_instance.mainUrl = PW_MainService.getInstance().mainUrl;
		}
		return _instance;
	}

	public void startBind(String password, String username, String code,
			final PW_TouristBindInterface pwTouristBindInterface) {
		sendBind(password, username, code, pwTouristBindInterface);
	}

	private void sendBind(String password, String username, String code,
			final PW_TouristBindInterface pwTouristBindInterface) {
		OkHttpClient okHttpClient = new OkHttpClient();
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		// The username is sent twice, also as mailer, so it must be the mail address being bound.
		params.put("mailer", username);
		params.put("code", code);
		// udid ties the bind to this device's guest account, read from PW_MainService.
		params.put("udid", PW_MainService.getInstance().getDeviceUUID());
		okHttpClient.newCall(
				new Request.Builder().url(mainUrl + "account/touristBindMailer").post(PW_Util.getRequestBody(params)).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						PW_MainService.getInstance().showToastMessage(R.string.pw_bind_request_fail);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						try {
							String result = response.body().string();
							PW_Util.printMsg(TAG, "bind success ::" + result);
							JSONObject json = new JSONObject(result);
							int err = json.getInt("err");
							if (err == 200) {
								String param = json.getJSONObject("c").toString();
								PW_UserInfo userinfo = new Gson().fromJson(param, PW_UserInfo.class);
								pwTouristBindInterface.confirmBind();
							} else {
								String msg = json.getString("msg");
								// A server rejection is shown as the server's own msg, with no
								// callback.
								PW_MainService.getInstance().showToastMessage(msg);
							}
						} catch (Exception e) {
							PW_MainService.getInstance().showToastMessage(R.string.pw_bind_request_fail);
						}
					}
				});
	}

	/**
	 * The context should be an Activity; Android throws when startActivity is called on a
	 * non-Activity context without FLAG_ACTIVITY_NEW_TASK.
	 */
	public void startOpenActivity(Context context, PW_TouristBindInterface pwTouristBindInterface) {
		this.pwTouristBindInterface = pwTouristBindInterface;
		mContext = context;
		Intent intent = new Intent(mContext, PW_TouristBindActivity.class);
		mContext.startActivity(intent);
	}
	
	public PW_TouristBindInterface getCallback(){
		return this.pwTouristBindInterface;
	}

}
