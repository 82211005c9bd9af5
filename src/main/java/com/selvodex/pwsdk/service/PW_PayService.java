/*
 * Runs one in-app purchase at a time against the server and Google Play. pay stores the game order
 * id and product, then googlePayAction empties the result list and posts the order details to
 * payment/order. On err 200 the server's order id is kept in sdkOrderId and PW_GooglePayActivity
 * is started on the UI thread. googlePayNotify later posts the purchase data and signature with
 * that stored id to payment/googleNotify. The outcome reaches the PW_PayInterface set by
 * setPayCallback through checkPay or cancelPay, so the callback must be set before pay. A second
 * pay before the first finishes overwrites the shared order fields.
 */
package com.selvodex.pwsdk.service;

import android.app.Activity;
import android.content.Intent;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.pay.PW_GooglePayActivity;
import com.selvodex.pwsdk.pay.PW_PayInterface;
import com.selvodex.pwsdk.payutil.IabHelper;
import com.selvodex.pwsdk.util.PW_Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PW_PayService {

	private String mainUrl = "";

	private String payUrl = "";
	private static PW_PayService _instance;
	private IabHelper mHelper = null;
	private String cpOrderId;
	/**
	 * The server-issued order id from payment/order; it stays null until that request succeeds and
	 * is cleared again by cancelPay and checkPay.
	 */
	private String sdkOrderId;
	private String productId;
	private PW_PayInterface payInterface;

	/**
	 * Emptied at the start of every payment by googlePayAction; it is public, so other classes may
	 * fill it between payments.
	 */
	public List<String> mPayResultList = new ArrayList<String>();

	public void init() {
	}

	/**
	 * mainUrl is copied from PW_MainService only when the singleton is first built, so a base URL
	 * set later on PW_MainService is not seen here.
	 */
	public static PW_PayService getInstance() {
		if (_instance == null) {
			_instance = new PW_PayService();
			_instance.mainUrl = PW_MainService.getInstance().mainUrl;
		}
		return _instance;
	}

	public void pay(final String cpOrderId, final String roleId, final String roleName, final int roleLevel,
			final String serverId, final String productId, final String rechargeId, final String productName,
			final String notifyUrl) {
		this.cpOrderId = cpOrderId;
		this.productId = productId;
		googlePayAction(cpOrderId, roleId, roleName, roleLevel, serverId, productId, rechargeId, productName, notifyUrl);
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayCallback(PW_PayInterface payInterface) {
		this.payInterface = payInterface;
	}

	/**
	 * Reached from every failure path of both server requests. cpOrderId is kept, so the callback
	 * still receives it, while the per-purchase productId and sdkOrderId are reset.
	 */
	public void cancelPay() {
		if (payInterface != null) {
			payInterface.cancelPay(cpOrderId);
		}
		productId = null;
		sdkOrderId = null;
	}

	/**
	 * The success counterpart of cancelPay, reached only when payment/googleNotify answers err
	 * 200; it clears the same fields.
	 */
	public void checkPay() {
		if (payInterface != null) {
			payInterface.checkPay(cpOrderId);
		}
		productId = null;
		sdkOrderId = null;
	}

	public void googlePayAction(String cpOrderId, String roleId, String roleName, int roleLevel, String serverId,
			String productId, String rechargeId, String productName, String notifyUrl) {
		mPayResultList.clear();
		getPayOrderId(cpOrderId, roleId, roleName, roleLevel, serverId, productId, rechargeId, productName, notifyUrl);
	}

	public void searchAllOrder(){
		final Activity context = PW_MainService.getInstance().getActivity();
		context.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				Intent intent = new Intent(context, PW_GooglePayActivity.class);
				context.startActivity(intent);
			}
		});
	}

	private void getPayOrderId(String cpOrderId, String roleId, String roleName, int roleLevel, String serverId,
			String productId, String rechargeId, String productName, String notifyUrl) {
		OkHttpClient okHttpClient = new OkHttpClient();
		Map<String, String> params = new HashMap<String, String>();
		params.put("server_id", serverId);
		params.put("product_id", productId);
		params.put("recharge_id", rechargeId);
		params.put("product_name", productName);
		params.put("notify_url", notifyUrl);
		params.put("ext", "");
		// String concatenation turns the int into text, for example roleLevel 35 becomes "35".
		params.put("role_level", "" + roleLevel);
		params.put("role_name", roleName);
		params.put("role_id", roleId);
		params.put("cp_order_id", cpOrderId);
		params.put("pay_channel", "google");
		// enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
		// startGooglePay switches to the UI thread before starting an activity.
		okHttpClient.newCall(new Request.Builder().url(mainUrl + "payment/order").post(PW_Util.getRequestBody(params, true)).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						PW_MainService.getInstance().showToastMessage(R.string.pw_pay_getorder_fail);
						cancelPay();
					}

					@Override
					public void onResponse(Call call, Response response) {
						try {
							String result = response.body().string();
							JSONObject json = new JSONObject(result);
							int err = json.getInt("err");
							// Only err 200 counts as success; any other code shows the server's
							// msg through the fail2 toast.
							if (err == 200) {
								JSONObject jsonc = json.getJSONObject("c");
								sdkOrderId = jsonc.getString("order_id");
								startGooglePay();
							} else {
								String msg = json.getString("msg");
								PW_MainService.getInstance().showToastMessage(R.string.pw_pay_getorder_fail2, msg);
								cancelPay();
							}
						} catch (Exception e) {
							PW_MainService.getInstance().showToastMessage(R.string.pw_pay_getorder_fail);
							cancelPay();
						}
					}
				});
	}

	private void startGooglePay() {
		PW_Util.printMsg("PW_PayService", "下单成功:" + sdkOrderId);
		final Activity context = PW_MainService.getInstance().getActivity();
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, PW_GooglePayActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * order_id comes from the stored sdkOrderId, so this must be called before cancelPay or
	 * checkPay clears it; otherwise the posted value is null.
	 */
	public void googlePayNotify(String orderId, String inAppData, String signature) {
		OkHttpClient okHttpClient = new OkHttpClient();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("inapp_data", inAppData);
		params.put("signature", signature);
		params.put("order_id", getSdkOrderId());
		okHttpClient.newCall(new Request.Builder().url(mainUrl + "payment/googleNotify").post(PW_Util.getRequestBody(params)).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						PW_MainService.getInstance().showToastMessage(R.string.pw_pay_thingfail);
						cancelPay();
					}

					@Override
					public void onResponse(Call call, Response response) {
						try {
							String result = response.body().string();
							JSONObject json = new JSONObject(result);
							int err = json.getInt("err");
							if (err == 200) {
								checkPay();
							} else {
								String msg = json.getString("msg");
								PW_MainService.getInstance().showToastMessage(R.string.pw_pay_thingfail2, msg);
								cancelPay();
							}
						} catch (Exception e) {
							PW_MainService.getInstance().showToastMessage(R.string.pw_pay_thingfail);
							cancelPay();
						}
					}
				});
	}

	public String getProductId() {
		return productId;
	}

	public String getSdkOrderId() {
		return sdkOrderId;
	}

}
