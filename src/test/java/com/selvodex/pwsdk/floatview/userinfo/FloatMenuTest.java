/*
 * Tests the floating menu's buttons. The person and gift buttons both open the user-centre web
 * page for the logged-in user; the ball is hidden while that page is open and shown again when it
 * closes. The exit button opens a confirm screen: cancelling keeps the session, and confirming
 * logs out.
 */
package com.selvodex.pwsdk.floatview.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.selvodex.pwsdk.service.PW_MainService;
import com.sysavo.igod.GameCase;

import org.json.JSONObject;
import org.junit.Test;

public class FloatMenuTest extends GameCase {

    @Test
    public void personAndGiftOpenTheUserCentreOfThisUser() throws Exception {
        registered("centre@example.com", "secret1");
        String token = new JSONObject(event("onLoginSucceed")).getString("token");
        // The URL is built from the fixed game pack id, a role id, account 10001, the device UUID
        // and the token from the last login payload. Both buttons must load exactly this URL.
        String url = "https://sdk-admin.example:50080/Public/sdk_account?game_pack_id=100040&role_id=123456&account_id=10001&imei_id="
                + PW_MainService.getInstance().getDeviceUUID() + "&token=" + token;
        View ball = host.view("pw_new_float_view");
        for (String button : new String[] {"pw_float_peopleBtn", "pw_float_giftBtn"}) {
            // The ball is tapped first each time because the menu must be open to reach the
            // button.
            run("tap pw_new_float_view", "tap " + button);
            assertTrue(host.top() instanceof PW_UserInfoActivity);
            assertEquals(url, ((WebView) host.view("pw_userinfo_web")).getUrl());
            // The ball is GONE, not merely invisible, while the user centre is on top.
            assertEquals(View.GONE, ball.getVisibility());
            run("tap pw_userinfo_closeBtn");
            assertTrue(printed("closed: PW_UserInfoActivity"));
            assertTrue(ball.isShown());
        }
    }

    @Test
    public void exitAsksAndLogsOutOnlyWhenConfirmed() throws Exception {
        registered("exit@example.com", "secret1");
        run("tap pw_new_float_view", "tap pw_float_backBtn");
        assertTrue(host.top() instanceof PW_LoginExitActivity);
        run("tap pw_exit_cancelBtn");
        assertTrue(printed("closed: PW_LoginExitActivity"));
        assertNull(event("onLogout"));
        assertTrue(host.view("pw_new_float_view").isShown());

        run("tap pw_new_float_view", "tap pw_float_backBtn", "tap pw_exit_confirmBtn");
        // A confirmed exit reports "1", while a logout started from the script reports "2".
        assertEquals("1", event("onLogout"));
        assertFalse(host.view("pw_new_float_view").isShown());
    }
}
