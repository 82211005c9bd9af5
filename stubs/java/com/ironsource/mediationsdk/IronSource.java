// Stand-in for the IronSource ad mediation SDK: after init a rewarded video is available and
// showing it plays it through the listener; the next video is loaded 5 s after one is closed.
// Placements are not capped.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static String userId;
    private static RewardedVideoListener rewardedVideoListener;
    private static volatile boolean rewardedVideoAvailable;

    // No advertiser id on this device.
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean setDynamicUserId(String id) {
        System.out.println("ironsource: dynamic user " + id);
        return true;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Empty bodies, so neither this setting nor network tracking has any effect here.
     */
    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        System.out.println("ironsource: init " + appKey + " user " + userId);
        // Only the rewarded video unit does anything; interstitial, offerwall and banner are
        // accepted and ignored, unlike the SDK.
        if (adUnits != null && Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            rewardedVideoAvailable = true;
            final RewardedVideoListener listener = rewardedVideoListener;
            if (listener != null) post(() -> listener.onRewardedVideoAvailabilityChanged(true));
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    public static void showRewardedVideo(final String placementName) {
        final RewardedVideoListener l = rewardedVideoListener;
        if (l == null) return;
        if (!rewardedVideoAvailable) {
            post(() -> l.onRewardedVideoAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show")));
            return;
        }
        // The whole playback is posted at once, so these callbacks run back to back with no video
        // time between them.
        post(() -> l.onRewardedVideoAdOpened());
        post(() -> l.onRewardedVideoAdStarted());
        post(() -> l.onRewardedVideoAdEnded());
        // The reward name and amount are fixed at reward and 1, not read from the placement's
        // configuration.
        post(() -> l.onRewardedVideoAdRewarded(new Placement(placementName, "reward", 1)));
        post(() -> l.onRewardedVideoAdClosed());
        rewardedVideoAvailable = false;
        post(() -> l.onRewardedVideoAvailabilityChanged(false));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            rewardedVideoAvailable = true;
            l.onRewardedVideoAvailabilityChanged(true);
        }, 5000);
    }

    public static void onResume(Activity activity) {
        System.out.println("ironsource: resume");
    }

    public static void onPause(Activity activity) {
        System.out.println("ironsource: pause");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
