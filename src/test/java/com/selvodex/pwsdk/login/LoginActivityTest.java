/*
 * Covers the Facebook and Google buttons on the login screen. With no account set up, each button
 * fails with a toast and no login. The "account" command supplies a provider id and token, after
 * which the same tap closes the screen and logs in as 10001. With Facebook switched off at init,
 * the tap gives a toast even when an account exists.
 */
package com.selvodex.pwsdk.login;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavo.igod.GameCase;

import java.util.List;

import org.junit.Test;

public class LoginActivityTest extends GameCase {

    @Test
    public void facebookLogin() throws Exception {
        host.launch();
        List<String> out = run("js SDKLeyu.login", "tap pw_facebook_login_btn");
        // The two spaces after "failed:" are part of the expected text.
        assertTrue(out.toString(), out.contains("toast: Login failed:  [Facebook] Login cancelled"));
        assertNull(event("onLoginSucceed"));
        out = run("account facebook fb1 tok1", "tap pw_facebook_login_btn");
        assertTrue(out.toString(), out.contains("closed: PW_LoginActivity"));
        assertTrue(event("onLoginSucceed").startsWith("{\"pudid\":\"10001\","));
    }

    @Test
    public void googleLogin() throws Exception {
        host.launch();
        List<String> out = run("js SDKLeyu.login", "tap pw_google_login_btn");
        // The provider's own error text follows the "Login failed:" prefix unchanged.
        assertTrue(out.toString(), out.contains("toast: Login failed:  [Google] 12501: no Google account signed in on this device"));
        assertNull(event("onLoginSucceed"));
        out = run("account google g1 gtok1", "tap pw_google_login_btn");
        assertTrue(out.toString(), out.contains("closed: PW_LoginActivity"));
        assertTrue(event("onLoginSucceed").startsWith("{\"pudid\":\"10001\","));
    }

    @Test
    public void closedFacebookLogin() throws Exception {
        server.init.put("open_fb_login", 0);
        host.launch();
        List<String> out = run("account facebook fb1 tok1", "js SDKLeyu.login", "tap pw_facebook_login_btn");
        // The account is supplied before the login screen opens, so only the switch can block the
        // login.
        assertTrue(out.toString(), out.contains("toast: Quick login is closed"));
        assertNull(event("onLoginSucceed"));
    }
}
