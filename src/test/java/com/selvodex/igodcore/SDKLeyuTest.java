/*
 * Tests the SDK facade as the game script sees it: server init switches, password login and its
 * refusals, logout, role reporting and the device id. Entries put into server.init before
 * host.launch change what the fake server returns at startup. After registered(...), an
 * onLoginSucceed payload is available from event, which returns the last payload the script
 * received for a callback name. Logins type into the login screen's fields and submit with regBtn.
 */
package com.selvodex.igodcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.selvodex.pwsdk.service.PW_MainService;
import com.sysavo.igod.GameCase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SDKLeyuTest extends GameCase {

    @Test
    public void startTakesTheServersSwitches() throws Exception {
        // Zero turns a switch off. The string "null" for marquee_url must leave no usable link
        // (judgeMarqueeUrl is false), while the marquee text still comes through.
        server.init.put("open_register", 0);
        server.init.put("open_fb_login", 0);
        server.init.put("marquee_url", "null");
        host.launch();
        PW_MainService sdk = PW_MainService.getInstance();
        assertFalse(sdk.isOpenRegister());
        assertFalse(sdk.isOpenFbLogin());
        // Google login and guest login were not set in init, so they stay on.
        assertTrue(sdk.isOpenGoogleLogin());
        assertTrue(sdk.isCanTouristLogin);
        assertEquals("Welcome to the game server", sdk.getShowMarquee());
        assertFalse(sdk.judgeMarqueeUrl());
    }

    @Test
    public void loginWithPassword() throws Exception {
        registered("player@example.com", "secret1");
        String first = event("onLoginSucceed");
        // The login payload starts with the account id 10001, followed by a token.
        assertTrue(first, first.startsWith("{\"pudid\":\"10001\",\"token\":\""));
        run("js SDKLeyu.logout", "js SDKLeyu.login", "type pw_login_username player@example.com",
                "type pw_login_password secret1", "tap regBtn");
        // A second login must give a different payload while pudid stays 10001, so each login
        // carries a new token.
        assertNotEquals(first, event("onLoginSucceed"));
        assertTrue(event("onLoginSucceed").contains("\"pudid\":\"10001\""));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyAccount() throws Exception {
        registered("player@example.com", "secret1");
        run("js SDKLeyu.logout", "js SDKLeyu.login");
        // Only the password is typed. The username must already be filled in, or the empty-account
        // toast would come instead of the wrong-password one.
        assertTrue(run("type pw_login_password wrong", "tap regBtn").contains("toast: Login failed: wrong password"));
        // Typing no text leaves the username empty, and submitting must produce nothing but the
        // empty-account toast.
        assertEquals("[toast: Please enter your account]", run("type pw_login_username", "tap regBtn").toString());
        // After both refusals the login screen is still on top.
        assertEquals("PW_LoginActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void logoutTellsTheServerAndStopsAutoLogin() throws Exception {
        registered("player@example.com", "secret1");
        run("js SDKLeyu.logout");
        // A logout started from the script reports "2", whereas FloatMenuTest's confirmed exit
        // reports "1".
        assertEquals("2", event("onLogout"));
        Context app = RuntimeEnvironment.getApplication();
        // The default is true, so this passes only if the key was actually written as false.
        assertFalse(app.getSharedPreferences("pw_sdk_info", Context.MODE_PRIVATE).getBoolean("auto_login", true));
        // the old token is gone on the server: an order with it is refused
        assertTrue(run("js SDKLeyu.pay {\"orderId\":\"o1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLv\":3,\"serverId\":\"1\","
                + "\"productId\":\"p1\",\"rechargeId\":\"c1\",\"productName\":\"Gems\",\"notifyUrl\":\"\"}").toString(),
                printed("toast: The order could not be made: "));
    }

    @Test
    public void submitRoleDataReachesTheServer() throws Exception {
        registered("player@example.com", "secret1");
        run("js SDKLeyu.submitRoleData {\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLv\":12,\"serverId\":\"3\",\"vip\":1}");
        // The newest report is taken, so reports sent earlier, for example during registration, do
        // not matter.
        Map<String, String> report = server.roleReports.get(server.roleReports.size() - 1);
        // Each field arrives as a string under a server key: serverId as s_id, roleId as u_id,
        // roleLv as u_lv, vip as u_vip_lv and roleName as u_name.
        assertEquals("3", report.get("s_id"));
        assertEquals("r1", report.get("u_id"));
        assertEquals("12", report.get("u_lv"));
        assertEquals("1", report.get("u_vip_lv"));
        assertEquals("Hero", report.get("u_name"));
        // A valid message must not trigger the exception callback.
        assertNull(event("onSubmitExcept"));
    }

    @Test
    public void submitRoleDataRefusesABadMessage() throws Exception {
        host.launch();
        // roleName is missing here. serverId is also a number rather than a string, yet the error
        // must name roleName.
        run("js SDKLeyu.submitRoleData {\"roleId\":\"r1\",\"roleLv\":12,\"serverId\":3,\"vip\":1}");
        assertTrue(event("onSubmitExcept").contains("roleName"));
        // A non-numeric roleLv must be named in the error.
        run("js SDKLeyu.submitRoleData {\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLv\":\"high\",\"serverId\":3,\"vip\":1}");
        assertTrue(event("onSubmitExcept").contains("roleLv"));
        // Neither bad message may reach the server.
        assertTrue(server.roleReports.isEmpty());
    }

    @Test
    public void deviceIdIsKept() throws Exception {
        host.launch();
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The script call returns the Android ID as the device UUID.
        assertEquals("[= " + androidId + "]", run("js SDKLeyu.getDeviceUUID").toString());
        // ANDROID_ID is changed after the first read. The next line still expects the old value,
        // so the id is kept once it has been read.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals(androidId, SDKUtil.getDeviceUUID());
    }
}
