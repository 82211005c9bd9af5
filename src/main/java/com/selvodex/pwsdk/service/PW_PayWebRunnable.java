/*
 * Starts PW_PayWebActivity from the held Activity with a plain Intent and no extras when run; the
 * PW_PayService reference is only stored alongside it.
 */
package com.selvodex.pwsdk.service;

import android.app.Activity;
import android.content.Intent;

import com.selvodex.pwsdk.pay.PW_PayWebActivity;

class PW_PayWebRunnable implements Runnable {
	final PW_PayService payService;
	final Activity context;

	PW_PayWebRunnable(PW_PayService payService, Activity context) {
		this.payService = payService;
		this.context = context;
	}

	@Override
	public void run() {
		Intent intent = new Intent(context, PW_PayWebActivity.class);
		context.startActivity(intent);
	}
}
