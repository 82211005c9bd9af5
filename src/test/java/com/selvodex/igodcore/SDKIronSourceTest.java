/*
 * Drives the IronSource rewarded-video bridge through the test host. After launch, an init line
 * carrying the device UUID is expected, and a video is reported as available. Showing a video for
 * placement "bonus" must send opened, started, ended, rewarded, closed and an availability change
 * back to the script, in that order. A second show uses up the limit, and a 5000 ms wait restores
 * it. The second test ties the game's login screen to IronSource pause and resume lines.
 */
package com.selvodex.igodcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavo.igod.GameCase;

import org.junit.Test;

public class SDKIronSourceTest extends GameCase {

    @Test
    public void rewardedVideoPlays() throws Exception {
        host.launch();
        assertTrue(printed("ironsource: init 1a2b3c4d5 user " + SDKUtil.getDeviceUUID()));
        assertEquals("changetrue", event("onRVAdPlay"));
        assertEquals("[= true]", run("js SDKIronSource.checkLimit bonus").toString());
        String prefix = "js: cc.SDKIronSource.getInstance()._eventReceiver(";
        // Order matters here: the reward callback falls between ended and closed, and the final
        // changefalse marks the video as no longer available.
        assertEquals("[" + prefix + "'onRVAdPlay','opened'), " + prefix + "'onRVAdPlay','started'), "
                + prefix + "'onRVAdPlay','ended'), " + prefix + "'onRVAdRewarded','placement name: bonus, reward name: reward, reward amount: 1'), "
                + prefix + "'onRVAdPlay','closed'), " + prefix + "'onRVAdPlay','changefalse')]",
                run("js SDKIronSource.ShowRewardVideo bonus").toString());
        // This second show for the same placement is what makes checkLimit return false below.
        run("js SDKIronSource.ShowRewardVideo bonus");
        assertEquals("unAvailable", event("onRVAdPlay"));
        assertEquals("[= false]", run("js SDKIronSource.checkLimit bonus").toString());
        // After the wait, availability is reported again as changetrue.
        run("wait 5000");
        assertEquals("changetrue", event("onRVAdPlay"));
        assertEquals("[ironsource: dynamic user 10001]", run("js SDKIronSource.dynamicUid 10001").toString());
    }

    @Test
    public void gameLifecycleReachesIronSource() throws Exception {
        host.launch();
        // Opening the login screen must make the pause line the first output.
        assertEquals("ironsource: pause", run("js SDKLeyu.login").get(0));
        run("js SDKLeyu.logout");
        // Tapping the guest button leaves the login screen, and that must produce a resume line.
        assertTrue(run("tap pw_bind_Btn").contains("ironsource: resume"));
    }
}
