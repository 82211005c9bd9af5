/*
 * Tests the floating ball shown over the game after login. A tap toggles its menu, and the menu
 * closes by itself after a delay. A drag ends with the ball snapped to the nearer side of the
 * screen, and logout hides the ball. The second test switches the ball off at server init.
 */
package com.selvodex.pwsdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sysavo.igod.GameCase;

import org.junit.Test;

public class FloatBallTest extends GameCase {

    /**
     * A lookup that fails with IllegalArgumentException counts as not shown, so a ball or menu
     * that was never added reads as hidden.
     */
    private boolean shown(String id) {
        try {
            return host.view(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void ballShowsAfterLoginOpensItsMenuMovesAndHidesOnLogout() throws Exception {
        registered("ball@example.com", "secret1");
        assertTrue(shown("pw_new_float_view"));
        assertFalse(shown("pw_float_ll_menu"));

        run("tap pw_new_float_view");
        assertTrue(shown("pw_float_ll_menu"));
        run("tap pw_new_float_view");
        assertFalse(shown("pw_float_ll_menu"));
        // After 1500 ms the menu is still open, and after a further 1600 ms (3100 ms in all) it is
        // closed. So the menu closes by itself at some point between those two times.
        run("tap pw_new_float_view", "wait 1500");
        assertTrue(shown("pw_float_ll_menu"));
        run("wait 1600");
        assertFalse(shown("pw_float_ll_menu"));

        View ball = host.view("pw_new_float_view");
        float top = ball.getY();
        // right is the x at which the ball touches the right edge: screen width minus ball width.
        int right = ball.getResources().getDisplayMetrics().widthPixels - ball.getWidth();
        // past the middle: snaps to the right side
        run("drag pw_new_float_view " + (right / 2 + 10) + " 40");
        assertEquals(right, ball.getX(), 0.5f);
        assertEquals(top + 40, ball.getY(), 0.5f);
        // back short of the middle: snaps to the left side
        run("drag pw_new_float_view " + (-right / 2 - 10) + " 0");
        assertEquals(0, ball.getX(), 0.5f);
        // Dragging must not open the menu.
        assertFalse(shown("pw_float_ll_menu"));

        run("js SDKLeyu.logout");
        assertEquals("2", event("onLogout"));
        assertFalse(shown("pw_new_float_view"));
    }

    @Test
    public void noBallWhenTheServerSwitchesItOff() throws Exception {
        server.init.put("open_float_view", 0);
        registered("noball@example.com", "secret1");
        // Login still succeeds while the ball stays off.
        assertTrue(event("onLoginSucceed") != null);
        assertFalse(shown("pw_new_float_view"));
    }
}
