/*
 * Handles mail-code requests and account registration. smsCodeAction posts the address to
 * account/getMailerCode, and registerAction posts address, code and password to
 * account/registerMailer; each reports through its own interface. Both share one isRegistering
 * flag, set before sending and cleared on every failure and response path. While either request is
 * in flight, a new call of either kind returns silently. Both also stop with a toast when
 * PW_MainService reports registration closed. The last values entered stay available through
 * getPhone and getPassword.
 */
package com.selvodex.pwsdk.service;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.register.PW_RegisterInterface;
import com.selvodex.pwsdk.register.PW_SmsCodeInterface;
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

public class PW_RegisterService {

	private String mainUrl;
	private boolean isRegistering;
	private static PW_RegisterService _instance;
	private PW_RegisterInterface pwRegisterInterface;
	private PW_SmsCodeInterface pwSmsCodeInterface;

	private String phone;
	private String password;
	private String code;


	public static PW_RegisterService getInstance(){
		if(_instance == null){
			_instance = new PW_RegisterService();
			_instance.mainUrl = PW_MainService.getInstance().mainUrl;
		}
		return _instance;
	}

	public void registerAction(String phone, String code, String password, PW_RegisterInterface pwRegisterInterface) {
		// The callback is replaced before the busy check, so a call ignored while busy still
		// changes which interface receives the in-flight request's result, since the callbacks
		// read this field.
		this.pwRegisterInterface = pwRegisterInterface;
		if (isRegistering) {
			return;
		}
		if (!PW_MainService.getInstance().isOpenRegister()) {
			PW_MainService.getInstance().showToastMessage(R.string.pw_reg_lock);
			return;
		}

		this.phone = phone;
		this.password = password;
		this.code = code;

		isRegistering = true;
		OkHttpClient okHttpClient = new OkHttpClient();
		final Map<String, String> params = new HashMap<String, String>();
		// The value named phone is sent under the key mailer, so it carries a mail address.
		params.put("mailer", phone);
		params.put("password", password);
		params.put("code", code);

		okHttpClient
				.newCall(new Request.Builder().url(mainUrl + "account/registerMailer").post(PW_Util.getRequestBody(params, true)).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						PW_Util.printMsg("PW_RegisterService", "注册失败");
						isRegistering = false;
						PW_RegisterService.this.pwRegisterInterface.registerFail(PW_MainService.getInstance().getString(R.string.pw_reg_fail));
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// Cleared before parsing, so an exception in the try below cannot leave
						// the service stuck as busy.
						isRegistering = false;
						try {
							String result = response.body().string();
							PW_Util.printMsg("PW_RegisterService", "::" + result);
							JSONObject json = new JSONObject(result);

							int err = json.getInt("err");
							if (err == 200) {
								PW_RegisterService.this.pwRegisterInterface.registerSuccess();
							} else {
								String msg = json.getString("msg");
								PW_RegisterService.this.pwRegisterInterface.registerFail(msg);
							}

						} catch (Exception e) {
							PW_RegisterService.this.pwRegisterInterface.registerFail(PW_MainService.getInstance().getString(R.string.pw_reg_fail));
						}
					}
				});
	}

	public void smsCodeAction(String phone, PW_SmsCodeInterface pwSmsCodeInterface){
		// Same ordering as registerAction: the callback is stored first, and isRegistering also
		// blocks this while a registration is pending.
		this.pwSmsCodeInterface = pwSmsCodeInterface;
		if (isRegistering) {
			return;
		}
		if (!PW_MainService.getInstance().isOpenRegister()) {
			PW_MainService.getInstance().showToastMessage(R.string.pw_reg_lock);
			return;
		}

		this.phone = phone;

		isRegistering = true;
		OkHttpClient okHttpClient = new OkHttpClient();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("mailer", phone);

		okHttpClient
				.newCall(new Request.Builder().url(mainUrl + "account/getMailerCode").post(PW_Util.getRequestBody(params, true)).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						isRegistering = false;
						PW_RegisterService.this.pwSmsCodeInterface.fail(PW_MainService.getInstance().getString(R.string.pw_verif_mailfail));
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// Reset first for the same reason as in registerAction.
						isRegistering = false;

						try {
							String result = response.body().string();
							PW_Util.printMsg("PW_RegisterService", "::" + result);
							JSONObject json = new JSONObject(result);
							int err = json.getInt("err");
							if (err == 200) {
								PW_RegisterService.this.pwSmsCodeInterface.success();
							} else {
								String msg = json.getString("msg");
								PW_RegisterService.this.pwSmsCodeInterface.fail(msg);
							}

						} catch (Exception e) {
							PW_RegisterService.this.pwSmsCodeInterface.fail(PW_MainService.getInstance().getString(R.string.pw_verif_mailfail));
						}
					}
				});
	}


	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}
}
