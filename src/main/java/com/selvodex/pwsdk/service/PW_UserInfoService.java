/*
 * Opens the user-center web page and uploads role data. openUserInfoUrl and openUrl store a URL in
 * userCenterUrl and then start PW_UserInfoActivity on the UI thread; getUserCenterUrl returns it.
 * So the URL is set before the activity is launched. upUserInfo posts role statistics to
 * DataReporting/info as fire-and-forget, only logging the result.
 */
package com.selvodex.pwsdk.service;

import android.app.Activity;
import android.content.Intent;

import com.selvodex.pwsdk.floatview.userinfo.PW_UserInfoActivity;
import com.selvodex.pwsdk.util.PW_Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PW_UserInfoService {

	private String userCenterMainUrl = "";
	private String userCenterUrl = "";
	private static PW_UserInfoService _instance;

	public static PW_UserInfoService getInstance() {
		if (_instance == null) {
			_instance = new PW_UserInfoService();
			_instance.userCenterMainUrl = PW_MainService.getInstance().userCenterMainUrl;
		}
		return _instance;
	}
	
	public void openUserInfoUrl(String gameid, int servid, String userId) {
		String deviceId = PW_MainService.getInstance().getDeviceUUID();
		String token = PW_MainService.getInstance().getPwUserInfo().getToken();
		// Values are appended unencoded, and the string starts at game_pack_id=, so
		// userCenterMainUrl has to end with '?' or '&'. For example, gameid "g1" and servid 3 give
		// "...game_pack_id=g1&role_id=3&account_id=...". servid fills role_id.
		userCenterUrl = userCenterMainUrl + "game_pack_id=" + gameid
				+ "&role_id=" + servid + "&account_id=" + userId + "&imei_id=" + deviceId + "&token=" +token;
		// getActivity must be non-null, and runOnUiThread lets this be called from any thread.
		final Activity context = PW_MainService.getInstance().getActivity();
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, PW_UserInfoActivity.class);
				context.startActivity(intent);
			}
		});
	}

	public void openUrl(String url) {
		userCenterUrl = url;
		final Activity context = PW_MainService.getInstance().getActivity();
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, PW_UserInfoActivity.class);
				context.startActivity(intent);
			}
		});
	}

	public String getUserCenterUrl() {
		return userCenterUrl;
	}

	public void upUserInfo(int sid, String uid, int ulvl, int uvip, long ctime, String uname){
		try {
			// "utf-8" is a charset every Java platform supports, so the catch is not reached in
			// practice. A space in the name becomes "+".
			uname = URLEncoder.encode(uname, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		OkHttpClient okHttpClient = new OkHttpClient();
		Map<String, String> params = new HashMap<String, String>();

		params.put("s_id", "" + sid);
		// Concatenation turns a null uid into the text "null" instead of failing.
		params.put("u_id", "" + uid);
		params.put("u_lv", "" + ulvl);
		params.put("u_vip_lv", "" + uvip);
		params.put("c_time", "" + ctime);
		params.put("u_name",uname);

		okHttpClient.newCall(new Request.Builder().url(PW_MainService.getInstance().mainUrl + "DataReporting/info").post(PW_Util.getRequestBody(params)).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						PW_Util.printMsg("PW_UserInfoService", "上传数据失败");
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						PW_Util.printMsg("PW_UserInfoService", "上传数据成功");
						// The body is not read; closing the response releases its connection.
						response.close();
					}
				});

	}
}
