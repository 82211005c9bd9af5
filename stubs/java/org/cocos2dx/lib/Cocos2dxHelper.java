// Stand-in for the Cocos2d-x engine's helper: the running activity and app/device facts.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

public class Cocos2dxHelper {

    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static String getVersion() {
        try {
            Activity activity = getActivity();
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
