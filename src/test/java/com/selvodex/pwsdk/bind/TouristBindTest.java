/*
 * Covers the guest binding screen reached from the bind button on the login screen. Binding needs
 * a mail, a password and the code the server sent. Only a correct code closes the screen and logs
 * the guest in. After that, the bound mail and password work on the normal login screen, and the
 * guest is not asked to bind again. Skipping also logs the guest in, and with guest login switched
 * off at init, nothing opens.
 */
package com.selvodex.pwsdk.bind;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavo.igod.GameCase;

import java.util.List;

import org.junit.Test;

public class TouristBindTest extends GameCase {

    /**
     * Every login in these tests is expected to be account 10001, so payloads are matched by this
     * prefix.
     */
    private static final String USER = "{\"pudid\":\"10001\",";

    @Test
    public void boundMailLogsInToTheTourist() throws Exception {
        host.launch();
        List<String> out = run("js SDKLeyu.login", "tap pw_bind_Btn", "type pw_bind_mail tom@example.com", "tap pw_bind_codeBtn");
        assertTrue(out.toString(), out.contains("open: PW_TouristBindActivity"));
        // Requesting a code must not log anyone in yet.
        assertNull(event("onLoginSucceed"));
        out = run("type pw_bind_code 1234567", "type pw_bind_password secret1", "tap pw_bind_confirmBtn");
        // An arbitrary code the server never sent is refused with a toast, and still no login
        // happens.
        assertTrue(out.toString(), out.contains("toast: wrong verification code"));
        assertNull(event("onLoginSucceed"));
        // The code the fake server issued for this mail is read back and typed in.
        out = run("type pw_bind_code " + server.mailCode("tom@example.com"), "tap pw_bind_confirmBtn");
        assertTrue(out.toString(), out.contains("closed: PW_TouristBindActivity"));
        assertTrue(event("onLoginSucceed").startsWith(USER));
        run("js SDKLeyu.logout", "js SDKLeyu.login", "type pw_login_username tom@example.com", "type pw_login_password secret1", "tap regBtn");
        // The same account id here shows that binding attached the mail to the guest's account
        // rather than making a new one.
        assertTrue(event("onLoginSucceed").startsWith(USER));
        // a bound tourist is not asked again
        out = run("js SDKLeyu.logout", "js SDKLeyu.login", "tap pw_bind_Btn");
        assertFalse(out.toString(), out.contains("open: PW_TouristBindActivity"));
        // The login callback must appear directly in the output, so the bind button logged in the
        // bound guest without opening the bind screen.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains("'onLoginSucceed','" + USER)));
    }

    @Test
    public void skipLogsTheTouristIn() throws Exception {
        host.launch();
        List<String> out = run("js SDKLeyu.login", "tap pw_bind_Btn", "tap pw_bind_skipBtn");
        assertTrue(out.toString(), out.contains("closed: PW_TouristBindActivity"));
        assertTrue(event("onLoginSucceed").startsWith(USER));
    }

    @Test
    public void closedTouristLogin() throws Exception {
        server.init.put("open_tourist_login", 0);
        host.launch();
        List<String> out = run("js SDKLeyu.login", "tap pw_bind_Btn");
        // The switch stops the login before any callback, so onLoginSucceed stays null.
        assertTrue(out.toString(), out.contains("toast: Guest login is closed"));
        assertNull(event("onLoginSucceed"));
    }
}
