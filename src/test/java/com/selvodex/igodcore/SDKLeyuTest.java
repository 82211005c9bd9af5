package com.selvodex.igodcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvodex.pwsdk.service.PW_MainService;
import com.sysavo.igod.GameCase;

import org.junit.Test;

public class SDKLeyuTest extends GameCase {

    @Test
    public void startTakesTheServersSwitches() throws Exception {
        server.init.put("open_register", 0);
        server.init.put("open_fb_login", 0);
        host.launch();
        PW_MainService sdk = PW_MainService.getInstance();
        assertEquals(false, sdk.isOpenRegister());
        assertEquals(false, sdk.isOpenFbLogin());
        assertEquals(true, sdk.isOpenGoogleLogin());
        assertEquals(true, sdk.isCanTouristLogin);
        assertEquals("Welcome to the game server", sdk.getShowMarquee());
        assertTrue(sdk.judgeMarqueeUrl());
    }

    @Test
    public void loginWithPassword() throws Exception {
        registered("player@example.com", "secret1");
        String first = event("onLoginSucceed");
        assertTrue(first, first.contains("\"pudid\":\"10001\""));
        run("js SDKLeyu.logout", "js SDKLeyu.login", "type pw_login_username player@example.com", "type pw_login_password secret1", "tap regBtn");
        assertTrue(output().toString(), event("onLoginSucceed") != null && !event("onLoginSucceed").equals(first));
    }
}
