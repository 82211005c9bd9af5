/*
 * Tests password reset from the login screen. The forget link opens a form for account and mail,
 * and a code is requested; then the code and the new password, entered twice, are submitted. reset
 * fills the code and passwords and submits; login types the fixed account and a given password. A
 * correct code replaces the old password, and a wrong code keeps it.
 */
package com.selvodex.pwsdk.forget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavo.igod.GameCase;

import java.util.List;

import org.junit.Test;

public class ForgetPasswordTest extends GameCase {

    private List<String> reset(String code) throws Exception {
        // The new password and its confirmation are both new1, so a mismatch never causes a
        // failure in these tests.
        return run("type pw_forget_code " + code, "type pw_forget_password new1", "type pw_forget_repassword new1", "tap pw_forget_btn");
    }

    private List<String> login(String password) throws Exception {
        return run("type pw_login_username ann@example.com", "type pw_login_password " + password, "tap regBtn");
    }

    @Test
    public void newPasswordReplacesTheOldOne() throws Exception {
        registered("ann@example.com", "old1");
        run("js SDKLeyu.logout", "js SDKLeyu.login", "tap pw_forgetTv1",
                "type pw_forget_account ann@example.com", "type pw_forget_mail ann@example.com", "tap pw_forget_codeBtn");
        List<String> out = reset(server.mailCode("ann@example.com"));
        assertTrue(out.toString(), out.contains("toast: Your password has been reset"));
        // A successful reset closes the form and reopens the login screen, where login types next.
        assertTrue(out.contains("closed: PW_ForgetPasswordActivity") && out.contains("open: PW_LoginActivity"));
        // The old password must be refused after the reset.
        assertTrue(login("old1").contains("toast: Login failed: wrong password"));
        String before = event("onLoginSucceed");
        login("new1");
        // A changed payload shows that new1 produced a new login. The whole output is given as the
        // failure message.
        assertTrue(output().toString(), !event("onLoginSucceed").equals(before));
    }

    @Test
    public void wrongCodeKeepsThePassword() throws Exception {
        registered("ann@example.com", "old1");
        run("js SDKLeyu.logout", "js SDKLeyu.login", "tap pw_forgetTv1",
                "type pw_forget_account ann@example.com", "type pw_forget_mail ann@example.com", "tap pw_forget_codeBtn");
        // An arbitrary code that the server did not send.
        List<String> out = reset("1234567");
        assertTrue(out.toString(), out.contains("toast: The password could not be reset, please check the code"));
        assertEquals("PW_ForgetPasswordActivity", host.top().getClass().getSimpleName());
        // Going back from the form returns to the login screen, where the next commands type.
        run("tap pw_forget_backBtn");
        // new1 was never set, so it is refused.
        assertTrue(login("new1").contains("toast: Login failed: wrong password"));
        String before = event("onLoginSucceed");
        login("old1");
        assertTrue(output().toString(), !event("onLoginSucceed").equals(before));
    }
}
