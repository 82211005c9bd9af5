// Stand-in for the AppsFlyer SDK's main object: an ad-attribution service that keeps a
// per-install id and prints each tracked event with its values. It collects no device ids.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the key, listener and context, so conversion callbacks never arrive, unlike the SDK.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    /**
     * The collection settings here have empty bodies and change nothing.
     */
    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCollectOaid(boolean collect) {
    }

    public void startTracking(Application application, String devKey) {
        System.out.println("appsflyer: start " + devKey);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        System.out.println("appsflyer: customer " + id);
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        Map<String, Object> sorted = values == null ? new TreeMap<String, Object>() : new TreeMap<>(values);
        System.out.println("appsflyer: " + name + " " + sorted);
    }
}
