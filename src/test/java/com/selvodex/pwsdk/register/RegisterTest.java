/*
 * Drives the mail registration screen by script and judges it by the printed console lines. A
 * completed registration must log in with pudid 10001 and close the register screen. A wrong
 * verification code must be refused with no login, while the mailed code still works. An
 * open_register of 0 in the server's init data must keep the screen from opening.
 */
package com.selvodex.pwsdk.register;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.sysavo.igod.GameCase;

import java.util.List;

import org.junit.Test;

public class RegisterTest extends GameCase {

    @Test
    public void registeredAccountIsLoggedIn() throws Exception {
        registered("ann@example.com", "secret1");
        assertTrue(output().toString(), event("onLoginSucceed").contains("\"pudid\":\"10001\""));
        assertTrue(printed("closed: PW_RegisterActivity"));
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneStillWorks() throws Exception {
        host.launch();
        run("js SDKLeyu.login", "tap pw_login_registerBtn", "type pw_register_mail ann@example.com", "tap pw_register_codeBtn");
        // Back is pressed and released on the top activity after the code was requested, and the
        // test requires the register screen to stay open.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(host.top().isFinishing());
        List<String> out = run("type pw_register_code 1234567", "type pw_register_password secret1", "tap pw_register_btn");
        assertTrue(out.toString(), out.contains("toast: wrong verification code"));
        assertNull(event("onLoginSucceed"));
        // Typing the code the server mailed, without typing the password again, must now log in.
        run("type pw_register_code " + server.mailCode("ann@example.com"), "tap pw_register_btn");
        assertTrue(output().toString(), event("onLoginSucceed") != null);
    }

    @Test
    public void closedRegistration() throws Exception {
        server.init.put("open_register", 0);
        host.launch();
        List<String> out = run("js SDKLeyu.login", "tap pw_login_registerBtn");
        assertTrue(out.toString(), out.contains("toast: Registration is closed"));
        assertFalse(printed("open: PW_RegisterActivity"));
    }
}
