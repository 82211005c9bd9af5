/*
 * Calls the real-name and password services directly on a freshly registered account and checks
 * their effects. Real-name results arrive on a listener that feeds a blocking queue. A password
 * reset is checked by logging in again through the login screen with the old and the new password.
 */
package com.selvodex.pwsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvodex.pwsdk.realname.PW_RealNameInterface;
import com.sysavo.igod.GameCase;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AccountServiceTest extends GameCase {

    @Test
    public void realNameCheck() throws Exception {
        registered("ann@example.com", "secret1");
        // The queue lets the test wait up to 10 seconds for each callback; if none arrives, poll
        // returns null and the assertEquals fails.
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        PW_RealNameInterface listener = new PW_RealNameInterface() {
            @Override
            public void sendSuccess() {
                answers.add("ok");
            }

            @Override
            public void sendFailure(String msg) {
                answers.add("failure " + msg);
            }
        };
        PW_RealNameService.getInstance().authenticationAct("Ann Lee", "110101199001011234", listener);
        assertEquals("ok", answers.poll(10, TimeUnit.SECONDS));
        PW_RealNameService.getInstance().authenticationAct("", "110101199001011234", listener);
        assertEquals("failure name is empty", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void resetPasswordChangesItOnTheServer() throws Exception {
        registered("ann@example.com", "secret1");
        PW_PassWordService.getInstance().resetPasswordAct("ann@example.com", "secret1", "secret2", "secret2");
        run("js SDKLeyu.logout", "js SDKLeyu.login", "type pw_login_username ann@example.com");
        assertTrue(run("type pw_login_password secret1", "tap regBtn").contains("toast: Login failed: wrong password"));
        // event returns the latest onLoginSucceed data, so the check after the secret2 login
        // requires a new event whose data differs from the registration login's.
        String before = event("onLoginSucceed");
        run("type pw_login_password secret2", "tap regBtn");
        assertTrue(output().toString(), !event("onLoginSucceed").equals(before));
    }
}
