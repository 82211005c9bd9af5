/*
 * Sends three account requests through a lazily created singleton: changing a password, resetting
 * a forgotten password with an emailed code, and requesting that code. Each method builds a string
 * map, encodes it with PW_Util.getRequestBody and posts it asynchronously to PW_MainService's
 * mainUrl. PW_MainService.getInstance() is dereferenced on each call, so initSDK must have run
 * first. Forgotten-password outcomes go to a PW_ForgetPWInterface; code-request outcomes are shown
 * as toasts.
 */
package com.selvodex.pwsdk.service;

import com.google.gson.Gson;
import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.forget.PW_ForgetPWInterface;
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

public class PW_PassWordService {

	/**
	 * Stored by startforgetPw and invoked later from the network callback thread.
	 */
	private PW_ForgetPWInterface pwInterface;

	/**
	 * Created on first use and reused after that.
	 */
	public static PW_PassWordService getInstance(){
		if (PW_PassWordService._instance == null){
			PW_PassWordService._instance = new PW_PassWordService();
		}
		return PW_PassWordService._instance;
	}

	private static PW_PassWordService _instance = null;

	public void resetPasswordAct(String username,String oldpw,String newPW,String rePW) {
		startResetPw(username,oldpw,newPW,rePW);
	}

	public void forgetPasswordAct(String username,String mailer,String code,String password,String repassword,PW_ForgetPWInterface passwordInterface){
		startforgetPw(username,mailer,code,password,repassword,passwordInterface);
	}

	public void sendCodeAct(String mailer){
		startSmsAct(mailer);
	}


	/**
	 * Posts username, old and new password and repassword to account/resetPswd; neither the
	 * outcome nor any failure is passed back to the caller.
	 */
	private void startResetPw(String username, String old_password, String new_password, String repassword){
		OkHttpClient okHttpClient = new OkHttpClient();
		final Map<String, String> params = new HashMap<>();
		params.put("username",username);
		params.put("old_password",old_password);
		params.put("new_password",new_password);
		params.put("repassword",repassword);
		Request request = new Request.Builder()
				.url(PW_MainService.getInstance().mainUrl+"account" + "/resetPswd")
				.post(PW_Util.getRequestBody(params))
				.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				try {
					JSONObject json = new JSONObject(result);
					int err = json.getInt("err");
					if (err == 200) {
						String cString = json.getJSONObject("c").toString();
						Gson gson = new Gson();
						PW_UserInfo userInfo = gson.fromJson(cString, PW_UserInfo.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void startforgetPw(String username,String mailer,String code,String password,String repassword,PW_ForgetPWInterface passwordInterface){
		// A null argument keeps the callback stored by an earlier call instead of clearing it.
		if(passwordInterface!=null) this.pwInterface = passwordInterface;
		OkHttpClient okHttpClient = new OkHttpClient();
		final Map<String, String> params = new HashMap<>();
		params.put("username",username);
		params.put("mailer",mailer);
		params.put("password",password);
		params.put("repassword",repassword);
		params.put("code",code);
		Request request = new Request.Builder()
				.url(PW_MainService.getInstance().mainUrl+"account" + "/MailerForgetPass")
				.post(PW_Util.getRequestBody(params))
				.build();
		Call call = okHttpClient.newCall(request);
		// Both methods run on an OkHttp worker thread, so the interface callbacks are not on the
		// UI thread.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				pwInterface.resetPWFailure();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String result = response.body().string();
					PW_Util.printMsg("PW_PassWordService","result : --------- "+result);
					JSONObject json = new JSONObject(result);
					int err = json.getInt("err");
					// err 200 shows the success toast and calls resetPWSuccess. Any other code,
					// and any JSON parse error, calls resetPWFailure.
					if (err == 200) {
						String cString = json.getJSONObject("c").toString();
						Gson gson = new Gson();
						PW_UserInfo userInfo = gson.fromJson(cString, PW_UserInfo.class);
						PW_MainService.getInstance().showToastMessage(R.string.pw_pass_resetsuc);
						pwInterface.resetPWSuccess();
					}else{
						pwInterface.resetPWFailure();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					pwInterface.resetPWFailure();
				}

			}
		});
	}

	private void startSmsAct(String mailer){
		OkHttpClient okHttpClient = new OkHttpClient();
		final Map<String, String> params = new HashMap<>();
		params.put("mailer",mailer);
		Request request = new Request.Builder()
				.url(PW_MainService.getInstance().mainUrl+ "account"+"/getMailerCode")
				.post(PW_Util.getRequestBody(params))
				.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				PW_MainService.getInstance().showToastMessage(R.string.pw_verif_mailfail);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String result = response.body().string();
					JSONObject json = new JSONObject(result);
					int err = json.getInt("err");
					// On success a fixed toast appears; otherwise the server's "msg" text is shown
					// as is. Any exception, including a missing "msg", falls back to the generic
					// mail-failure toast.
					if (err == 200) {
						PW_MainService.getInstance().showToastMessage(R.string.pw_send_verifsuc);
					}else{
						String msg = json.getString("msg");
						PW_MainService.getInstance().showToastMessage(msg);
					}

				} catch (Exception e) {
					PW_MainService.getInstance().showToastMessage(R.string.pw_verif_mailfail);
				}

			}
		});
	}
}
