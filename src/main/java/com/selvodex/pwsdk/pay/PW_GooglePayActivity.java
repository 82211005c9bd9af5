/*
 * Runs one Google Play in-app purchase through IabHelper and reports the outcome to PW_PayService
 * before closing. onCreate reads the RSA key from manifest meta-data and the product id and SDK
 * order id from PW_PayService, then starts billing setup. With a product id, any owned but
 * unconsumed purchase is consumed first; if none is owned, the purchase flow is launched. With a
 * null product id the activity hides its window and only consumes a leftover purchase or cancels.
 * Each consumed purchase is reported to the backend with its order id, original JSON and
 * signature, and the activity then finishes through successPay or cancelPay.
 */
package com.selvodex.pwsdk.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.base.PW_BaseActivity;
import com.selvodex.pwsdk.payutil.IabHelper;
import com.selvodex.pwsdk.payutil.IabResult;
import com.selvodex.pwsdk.payutil.Inventory;
import com.selvodex.pwsdk.payutil.Purchase;
import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.service.PW_PayService;
import com.selvodex.pwsdk.util.PW_Util;

import java.util.List;

public class PW_GooglePayActivity extends PW_BaseActivity {

    /**
     * base64EncodedPublicKey, SKU and mDeveloperPayload are all overwritten in onCreate before
     * IabHelper is built, so these initial values never reach the billing calls.
     */
    private String base64EncodedPublicKey = "";
    private String SKU = "com.lele.sign0.99";

    private IabHelper mHelper;
    private String mDeveloperPayload = "" + System.currentTimeMillis();
    /**
     * Passed to launchPurchaseFlow. handleActivityResult matches the returned result against it.
     */
    private static final int REQUEST_CODE = 610;

    private boolean isGooglePlaySetup = false;

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The immersive flags are set before super.onCreate and setContentView, so the payment
        // screen opens without system bars.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        getWindow().getDecorView().setSystemUiVisibility(flags);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_pay_google_layout);

        base64EncodedPublicKey = PW_MainService.getInstance().getMetaDataByKey("com.pw.google.rsakey");
        SKU = PW_PayService.getInstance().getProductId();
        mDeveloperPayload = PW_PayService.getInstance().getSdkOrderId();

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    PW_Util.printMsg("PW_GooglePayActivity", "Problem setting up In-app Billing: " + result);
                    cancelPay();
                    return;
                }

                isGooglePlaySetup = true;

                if (mHelper == null) {
                    cancelPay();
                    return;
                }

                // A null product id means no new purchase. Mode 2 only looks for a leftover
                // purchase, and the window is hidden while it runs.
                if (SKU == null) {
                    checkUnconsume(2);
                    getWindow().getDecorView().setVisibility(View.INVISIBLE);
                } else {
                    startPay();
                }
            }
        });
    }

    private void cancelPay() {
        // Both exit paths finish the activity before notifying PW_PayService, so the service
        // handles the result after this screen has been asked to close.
        finish();
        PW_PayService.getInstance().cancelPay();
    }

    private void successPay() {
        finish();
        PW_PayService.getInstance().checkPay();
    }

    private void startPay() {
        if (!isGooglePlaySetup) return;
        checkUnconsume(1);
    }

    /**
     * searchCase 1 buys when nothing is owned, and searchCase 2 cancels instead. In either case an
     * owned purchase is consumed first, so a product left unconsumed by an earlier run is reported
     * to the backend before a new one can be bought.
     */
    public void checkUnconsume(final int searchCase) {
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    List<Purchase> purchaseData = inventory.getAllPurchases();
                    if (result.isSuccess() && purchaseData.size() > 0) {
                        consumeProduct(purchaseData.get(0), true, getString(R.string.pw_pay_consumesuc), getString(R.string.pw_pay_consumefail));
                    } else if (searchCase == 2) {
                        cancelPay();
                    } else {
                        buyProduct();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            cancelPay();
        }
    }

    private void buyProduct() {
        try {
            PW_Util.printMsg("PW_GooglePayActivity", "orderId:" + mDeveloperPayload);
            PW_Util.printMsg("PW_GooglePayActivity", "SKU:" + SKU);
            PW_Util.printMsg("PW_GooglePayActivity", "REQUEST_CODE:" + REQUEST_CODE);
            // The SDK order id goes to Play as the developer payload. The result comes back
            // through onActivityResult, which forwards it to mHelper.
            mHelper.launchPurchaseFlow(this, SKU, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isFailure()) {
                                PW_MainService.getInstance().showToastMessage(R.string.pw_pay_fail, result.toString());
                                cancelPay();
                                return;
                            }
                            if (!purchase.getSku().equals(SKU)) {
                                return;
                            }
                            consumeProduct(purchase, true, getString(R.string.pw_pay_suc), getString(R.string.pw_pay_fail));
                        }
                    }, mDeveloperPayload);
        } catch (Exception e) {
            e.printStackTrace();
            PW_MainService.getInstance().showToastMessage(R.string.pw_pay_fail);
            cancelPay();
        }
    }

    /**
     * Both callers pass needNext as true, so a successful consume always notifies the backend and
     * finishes with successPay. A failed consume or a thrown exception ends in cancelPay.
     */
    private void consumeProduct(final Purchase purchase, final boolean needNext, final String suc, String fail) {
        try {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // mHelper is set to null in onDestroy, so a consume that completes after the
                    // activity is gone does nothing.
                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        if (!needNext) return;
                        PW_Util.printMsg("PW_GooglePayActivity", "google内购完成，通知后台发货");
                        PW_PayService.getInstance().googlePayNotify(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
                        successPay();
                    } else {
                        cancelPay();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            cancelPay();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;

        // The helper must see the result first, so the purchase listener in buyProduct fires for
        // REQUEST_CODE.
        mHelper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, so the user cannot leave mid-payment. The
        // activity closes only through successPay or cancelPay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation.
        overridePendingTransition(0, 0);
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
