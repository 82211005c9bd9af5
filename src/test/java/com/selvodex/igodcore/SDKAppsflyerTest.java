/*
 * Checks that game-script calls into SDKAppsflyer come out as AppsFlyer log lines. Each test
 * launches the host, sends "js" commands through run, and compares the returned output list with
 * the exact expected lines. The first test covers start, the id lookup, the customer id, a custom
 * event, login and purchase. The second sends broken JSON or a field of the wrong type and expects
 * no output at all.
 */
package com.selvodex.igodcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavo.igod.GameCase;

import org.junit.Test;

public class SDKAppsflyerTest extends GameCase {

    @Test
    public void eventsReachAppsFlyer() throws Exception {
        host.launch();
        assertTrue(printed("appsflyer: start "));
        String uid = SDKAppsflyer.getAFUID();
        // The id read directly from Java must equal the id the script call returns, so both paths
        // report one value.
        assertEquals("[= " + uid + "]", run("js SDKAppsflyer.getAFUID").toString());
        assertEquals("[appsflyer: customer 10001]", run("js SDKAppsflyer.logUid 10001").toString());
        assertEquals("[appsflyer: level_up {level=3, map=forest}]",
                run("js SDKAppsflyer.logEvent level_up {\"level\":3,\"map\":\"forest\"}").toString());
        assertEquals("[appsflyer: af_login {uid=10001}]", run("js SDKAppsflyer.logLogin {\"uid\":\"10001\"}").toString());
        // The purchase message's orderId, productId, price, quantity and currencyType appear under
        // af_ keys, and price is reported again as af_revenue. The expected line lists its keys
        // alphabetically.
        assertEquals("[appsflyer: af_purchase {af_content_id=gems, af_currency=USD, af_order_id=o1, af_price=0.99, af_quantity=2, af_revenue=0.99}]",
                run("js SDKAppsflyer.logPay {\"orderId\":\"o1\",\"productId\":\"gems\",\"price\":\"0.99\",\"quantity\":2,\"currencyType\":\"USD\"}").toString());
    }

    @Test
    public void malformedMessagesSendNothing() throws Exception {
        host.launch();
        // A truncated object and a JSON array given where an object is expected must both produce
        // an empty output list.
        assertEquals("[]", run("js SDKAppsflyer.logEvent level_up {level", "js SDKAppsflyer.logLogin [1]").toString());
        // A string quantity ("two") fails the whole message, so no purchase line is printed.
        assertEquals("[]", run("js SDKAppsflyer.logPay {\"orderId\":\"o1\",\"productId\":\"gems\",\"price\":\"0.99\",\"quantity\":\"two\",\"currencyType\":\"USD\"}").toString());
    }
}
