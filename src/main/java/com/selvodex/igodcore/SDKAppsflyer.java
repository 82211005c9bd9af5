/*
 * Wraps the AppsFlyer SDK as an SDKClass singleton. init starts tracking with a listener that only
 * logs attribution results. Static helpers read the AppsFlyer UID, set a customer user id and send
 * events. The event helpers parse a JSON object string, copy its fields into a map and pass it to
 * trackEvent with the application context; if parsing or sending throws, the event is dropped
 * silently. The static helpers read the context of the shared instance, so they expect init to
 * have run on it first.
 */
package com.selvodex.igodcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.selvodex.igodcore.service.SDKClass;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SDKAppsflyer extends SDKClass {
    static String LYTag = "SDKAppsflyer";
    /**
     * Shared instance. Every constructor call sets it, so the most recently built object wins.
     * getInstance creates one lazily when none exists.
     */
    private static SDKAppsflyer mInstace;
    private static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public SDKAppsflyer(){
        mInstace = this;
    }

    public static SDKAppsflyer getInstance(){
        if( mInstace == null ){
            mInstace =  new SDKAppsflyer();
        }
        return mInstace;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The Application comes from the Activity returned by getContext(). The cast throws
        // ClassCastException if that context is not an Activity.
        Application app = ((Activity) getContext()).getApplication();

        // These callbacks only write each attribute or error message to the debug log. Nothing is
        // forwarded to the game.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(LYTag, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(LYTag, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d(LYTag, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(LYTag, "error onAttributionFailure : " + errorMessage);
            }
        };

        // Initialisation and the three collection switches come before startTracking, so IMEI,
        // Android ID and OAID collection are already off when tracking begins.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, app.getApplicationContext());
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setCollectOaid(false);

        AppsFlyerLib.getInstance().startTracking(app, AF_DEV_KEY);
    }

    /**
     * Reads the Application through the shared instance's context, which must be an Activity, and
     * returns the AppsFlyer id for it.
     */
    public static String getAFUID() {
        Application app = ((Activity) getInstance().getContext()).getApplication();
        return AppsFlyerLib.getInstance().getAppsFlyerUID(app);
    }

    public static void logUid(String uid) {
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    /**
     * Copies each top-level key of the JSON object as is, so '{"level":3,"map":"a"}' sends level=3
     * and map=a under the event name. Nested values stay JSONObject or JSONArray. Malformed JSON,
     * a non-object string or a null context throws, and the event is dropped without a log.
     */
    public static void logEvent(String name, String value) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            JSONObject info = new JSONObject(value);
            Iterator<String> it = info.keys();
            while (it.hasNext()) {
                String key = it.next();
                eventValue.put(key, info.get(key));
            }
            Context ctx = getInstance().getContext().getApplicationContext();
            AppsFlyerLib.getInstance().trackEvent(ctx, name, eventValue);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends value's fields as an af_login event through logEvent.
     */
    public static void logLogin(String value) {
        logEvent("af_login", value);
    }

    /**
     * All five keys are required: orderId, productId, price, quantity and currencyType. If one is
     * missing or quantity is not an integer, the exception is swallowed and no af_purchase event
     * is sent.
     */
    public static void logPay(String value) {
        try {
            JSONObject info = new JSONObject(value);
            String orderId = info.getString("orderId");
            String productId = info.getString("productId");
            String revenue = info.getString("price");
            int number = info.getInt("quantity");
            String currencyType = info.getString("currencyType");
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_currency", currencyType);
            // The price string is sent both as af_price and as af_revenue. A payload with price
            // "4.99" and quantity 2 therefore reports revenue 4.99, not 9.98.
            eventValue.put("af_price", revenue);
            eventValue.put("af_order_id", orderId);
            eventValue.put("af_content_id", productId);
            eventValue.put("af_quantity", number);
            eventValue.put("af_revenue", revenue);
            Context ctx = getInstance().getContext().getApplicationContext();
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);
        } catch (Exception ignored) {
        }
    }
}
