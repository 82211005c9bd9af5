/*
 * Tests the auto-login screen that opens when the script asks to log in with a remembered account.
 * The screen shows the account name and, after about two seconds, logs in again with a new
 * payload. This does not happen if switch account is tapped first or the saved password no longer
 * works. shown reads the name field. Facebook and Google users appear under generic names and are
 * also logged in again.
 */
package com.selvodex.pwsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selvodex.pwsdk.service.PW_PassWordService;
import com.sysavo.igod.GameCase;

import java.util.List;

import org.junit.Test;

public class LoginAutoTest extends GameCase {

    private String shown() {
        // This is the name displayed on the auto-login screen.
        return ((TextView) host.view("pw_auto_login_username_edit")).getText().toString();
    }

    @Test
    public void accountLogsInAfterTwoSeconds() throws Exception {
        registered("ann@example.com", "secret1");
        String first = event("onLoginSucceed");
        List<String> out = run("js SDKLeyu.login");
        assertTrue(out.toString(), out.contains("open: PW_LoginAutoActivity"));
        assertEquals("ann@example.com", shown());
        // No new login has happened yet, so the payload is unchanged until the wait.
        assertEquals(first, event("onLoginSucceed"));
        // 2500 ms is past the two-second delay.
        out = run("wait 2500");
        assertTrue(out.toString(), out.contains("closed: PW_LoginAutoActivity"));
        assertTrue(event("onLoginSucceed").startsWith("{\"pudid\":\"10001\",") && !event("onLoginSucceed").equals(first));
    }

    @Test
    public void switchAccountStopsTheAutoLogin() throws Exception {
        registered("ann@example.com", "secret1");
        String first = event("onLoginSucceed");
        // Switch account is tapped before the delay runs out. The wait that follows shows the
        // pending auto-login never fires.
        List<String> out = run("js SDKLeyu.login", "tap pw_auto_login_replaceBtn", "wait 2500");
        assertTrue(out.toString(), out.contains("closed: PW_LoginAutoActivity") && out.contains("open: PW_LoginActivity"));
        assertEquals("PW_LoginActivity", host.top().getClass().getSimpleName());
        // The unchanged payload proves no login happened.
        assertEquals(first, event("onLoginSucceed"));
    }

    @Test
    public void changedPasswordFallsBackToTheLoginScreen() throws Exception {
        registered("ann@example.com", "secret1");
        // The password is changed directly through the service, so the password the SDK saved is
        // now stale.
        PW_PassWordService.getInstance().resetPasswordAct("ann@example.com", "secret1", "secret2", "secret2");
        List<String> out = run("js SDKLeyu.login", "wait 2500");
        // The auto-login attempt fails with a toast, closes its screen and leaves the login screen
        // on top.
        assertTrue(out.toString(), out.contains("toast: wrong password") && out.contains("closed: PW_LoginAutoActivity"));
        assertEquals("PW_LoginActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void facebookAndGoogleUsersLogInAgain() throws Exception {
        host.launch();
        // After the Facebook login, the second SDKLeyu.login opens the auto-login screen for that
        // user.
        run("account facebook fb1 tok1", "js SDKLeyu.login", "tap pw_facebook_login_btn", "js SDKLeyu.login");
        assertEquals("Facebook User", shown());
        String first = event("onLoginSucceed");
        run("wait 2500");
        assertTrue(event("onLoginSucceed").startsWith("{\"pudid\":\"10001\",") && !event("onLoginSucceed").equals(first));
        // Switching account and logging in with Google creates a second account.
        run("js SDKLeyu.login", "tap pw_auto_login_replaceBtn", "account google g1 gtok1", "tap pw_google_login_btn", "js SDKLeyu.login");
        assertEquals("Google User", shown());
        first = event("onLoginSucceed");
        // The Google user is a new account, 10002, separate from the Facebook user's 10001.
        assertTrue(first.startsWith("{\"pudid\":\"10002\","));
        run("wait 2500");
        assertTrue(event("onLoginSucceed").startsWith("{\"pudid\":\"10002\",") && !event("onLoginSucceed").equals(first));
    }
}
