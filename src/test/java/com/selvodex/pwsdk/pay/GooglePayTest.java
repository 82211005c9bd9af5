/*
 * Tests the Google Play purchase flow started by SDKLeyu.pay. An order is made on the server, and
 * the store purchase runs through IabHelper. A paid purchase is delivered and onPayCheck follows;
 * an unpaid or refused order ends in onPayCancel; a bad message gets onPayExcept and makes no
 * order. IabHelper.setPaying(true) makes the store report a purchase as paid. A paid purchase that
 * was never consumed is found at the next login (RELOGIN) and delivered, or refused if its product
 * does not match the order.
 */
package com.selvodex.pwsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selvodex.pwsdk.payutil.IabHelper;
import com.sysavo.igod.GameCase;

import java.util.List;

import org.junit.Test;

public class GooglePayTest extends GameCase {
    /**
     * Logs out and back in as the buyer, which is when leftover purchases are found.
     */
    private static final String[] RELOGIN = {"js SDKLeyu.logout", "js SDKLeyu.login",
        "type pw_login_username buyer@example.com", "type pw_login_password secret1", "tap regBtn"};

    private static String pay(String orderId, String roleLv) {
        // roleLv is inserted unquoted, so callers pass "12" for a number or "\"twelve\"" for a
        // string.
        return "js SDKLeyu.pay {\"orderId\":\"" + orderId + "\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLv\":" + roleLv
                + ",\"serverId\":\"3\",\"productId\":\"gem60\",\"rechargeId\":\"7\",\"productName\":\"Gems\",\"notifyUrl\":\"http://game.example/n\"}";
    }

    /** A purchase the store was paid for while the app closed before consuming it. */
    private void paidAndLeft(String sku, String sdkOrderId) {
        // Paying is switched back off afterwards so that later pay calls are unpaid again.
        IabHelper.setPaying(true);
        IabHelper store = new IabHelper(host.top(), "key");
        // The request code 1 is the one handleActivityResult answers next, with a null result
        // intent.
        store.launchPurchaseFlow(host.top(), sku, 1, (result, purchase) -> { }, sdkOrderId);
        store.handleActivityResult(1, Activity.RESULT_OK, null);
        IabHelper.setPaying(false);
    }

    @Test
    public void unpaidPurchaseCancels() throws Exception {
        registered("buyer@example.com", "secret1");
        List<String> out = run(pay("c1", "12"));
        // The server's first order is SDK100001, and cp_order_id holds the game's order id.
        assertEquals("c1", server.order("SDK100001").get("cp_order_id"));
        assertEquals("false", server.order("SDK100001").get("delivered"));
        assertTrue(out.toString(), out.contains("toast: Payment failed: IabResult: not paid"));
        assertTrue(out.contains("closed: PW_GooglePayActivity"));
        assertEquals("c1", event("onPayCancel"));
        // onPayCheck is never sent for an unpaid purchase.
        assertNull(event("onPayCheck"));
    }

    @Test
    public void paidPurchaseIsConsumedAndDelivered() throws Exception {
        registered("buyer@example.com", "secret1");
        IabHelper.setPaying(true);
        List<String> out = run(pay("c2", "12"));
        // The server's delivery line names the SDK order and the product.
        assertTrue(out.toString(), out.contains("server: delivered SDK100001 gem60"));
        assertEquals("true", server.order("SDK100001").get("delivered"));
        assertEquals("c2", event("onPayCheck"));
        assertFalse(out.toString().contains("onPayCancel"));
        // consumed: the next login finds nothing left to report
        out = run(RELOGIN);
        assertTrue(out.toString(), out.contains("closed: PW_GooglePayActivity"));
        assertFalse(out.toString(), out.toString().contains("toast: The purchase could not be delivered"));
    }

    @Test
    public void badMessagesMakeNoOrderAndARefusedOrderCancels() throws Exception {
        registered("buyer@example.com", "secret1");
        // This message lacks roleId and most other fields, so the error names roleId.
        run("js SDKLeyu.pay {\"orderId\":\"c3\",\"roleLv\":12}");
        assertTrue(event("onPayExcept").contains("roleId"));
        run(pay("c4", "\"twelve\""));
        assertTrue(event("onPayExcept").contains("roleLv"));
        // Neither bad message may create an order.
        assertNull(server.order("SDK100001"));

        // After server.reset, the current login's token is refused with "invalid token".
        server.reset();
        List<String> out = run(pay("c5", "12"));
        assertTrue(out.toString(), out.contains("toast: The order could not be made: invalid token"));
        assertEquals("c5", event("onPayCancel"));
        assertNull(server.order("SDK100001"));
    }

    @Test
    public void purchaseLeftUnconsumedIsReportedAtTheNextLogin() throws Exception {
        registered("buyer@example.com", "secret1");
        // Order c6 becomes SDK100001 and ends unpaid.
        run(pay("c6", "12"));
        // A paid purchase for gem9 is tagged with order SDK100001, which was made for gem60.
        paidAndLeft("gem9", "SDK100001");
        List<String> out = run(RELOGIN);
        assertTrue(out.toString(), out.contains("toast: The purchase could not be delivered: product does not match the order"));
        // The mismatched purchase cancels the game order c6 back to the script.
        assertTrue(out.contains("js: cc.SDKLeyu.getInstance()._eventReceiver('onPayCancel','c6')"));

        // A leftover purchase with the matching product is delivered at the next login.
        paidAndLeft("gem60", "SDK100001");
        out = run(RELOGIN);
        assertTrue(out.toString(), out.contains("server: delivered SDK100001 gem60"));
        assertEquals("true", server.order("SDK100001").get("delivered"));
    }
}
