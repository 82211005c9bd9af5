/*
 * Tests the marquee notice shown after login. Text from server init scrolls sideways at a steady
 * rate, and both the close button and logout hide it. When a notice URL is set, a trailing details
 * link opens that URL in the user-centre web view. draws counts the notice as visible only if some
 * shown view inside it has a background or text.
 */
package com.selvodex.pwsdk.marquee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvodex.pwsdk.floatview.userinfo.PW_UserInfoActivity;
import com.sysavo.igod.GameCase;

import org.junit.Test;

public class NoticeTest extends GameCase {

    /** Whether the view shows anything: a background or text, its own or a child's. */
    private static boolean draws(View view) {
        // isShown is false if the view or any ancestor is hidden, so a hidden subtree draws
        // nothing.
        if (!view.isShown()) {
            return false;
        }
        // && binds tighter than ||, so this means: a background, or a TextView that holds text.
        if (view.getBackground() != null || view instanceof TextView && ((TextView) view).length() > 0) {
            return true;
        }
        // The condition checks for ViewGroup on each pass, so plain views skip the loop. The
        // search is depth-first and stops at the first child that draws.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (draws(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noticeScrollsAfterLoginAndHidesOnCloseAndLogout() throws Exception {
        registered("notice@example.com", "secret1");
        TextView text = (TextView) host.view("pw_marquee_view11");
        // The notice container is two levels above the text view.
        View notice = (View) text.getParent().getParent();
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().startsWith("Welcome to the game server"));
        int scroll = text.getScrollX();
        run("wait 100");
        // step is the scroll change over 100 ms, and it must not be zero, so the text is moving.
        int step = text.getScrollX() - scroll;
        assertNotEquals(0, step);

        run("js SDKLeyu.logout");
        assertFalse(draws(notice));
        run("js SDKLeyu.login", "type pw_login_username notice@example.com", "type pw_login_password secret1", "tap regBtn");
        assertTrue(text.isShown());
        scroll = text.getScrollX();
        run("wait 100");
        // The change per 100 ms must equal the earlier step, so logging in again neither speeds up
        // nor stops the scroll.
        assertEquals(step, text.getScrollX() - scroll);
        run("tap pw_close_marquee_btn");
        assertFalse(draws(notice));
    }

    @Test
    public void noticeOfNullShowsNothing() throws Exception {
        // With the string "null" as the notice text, nothing inside the notice may draw.
        server.init.put("marquee", "null");
        registered("quiet@example.com", "secret1");
        assertFalse(draws((View) host.view("pw_marquee_view11").getParent().getParent()));
    }

    @Test
    public void detailsLinkToTheNoticeUrl() throws Exception {
        registered("link@example.com", "secret1");
        Spanned text = (Spanned) ((TextView) host.view("pw_marquee_view11")).getText();
        String details = host.top().getString(com.selvodex.playwahlesdk.R.string.pw_view_details);
        // The text is the notice followed by the details label; zero-width spaces are removed
        // before comparing.
        assertEquals("Welcome to the game server" + details, text.toString().replace("\u200B", ""));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // There must be exactly one clickable span, and it covers only the details label.
        assertEquals(1, links.length);
        assertEquals(details, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Tapping the text opens the user-centre screen with the notice URL.
        run("tap pw_marquee_view11");
        assertTrue(host.top() instanceof PW_UserInfoActivity);
        assertEquals("https://sdk-admin.example:50080/notice", ((WebView) host.view("pw_userinfo_web")).getUrl());
    }

    @Test
    public void noticeWithUrlNullIsPlainText() throws Exception {
        server.init.put("marquee_url", "null");
        registered("plain@example.com", "secret1");
        CharSequence text = ((TextView) host.view("pw_marquee_view11")).getText();
        assertEquals("Welcome to the game server", text.toString());
        // The text must either not be Spanned or carry no clickable span.
        assertFalse(text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0);
    }
}
