/*
 * Static helpers that read app configuration and device facts for the game layer. Most platform
 * values are manifest meta-data strings read through getMetaDataByKey, and the getters log what
 * they return. Device and app facts come from Build, the package manager and Cocos2dxHelper.
 * getSystemInfo gathers several of them into one JSON string. Lookups through
 * Cocos2dxHelper.getActivity() use the Activity that Cocos2dxHelper holds.
 */
package com.selvodex.igodcore;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.sysavo.igod.R;

import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class SDKUtil {
    static String UTILTag = "SDKUtil";

    public static void printMsg(String msg) {
        Log.i(UTILTag, "jsb msg: " + msg);
    }

    /**
     * Reads the key from the application's meta-data Bundle. getString gives null for a missing
     * key or a non-string value such as integer meta-data, and that null becomes "".
     * NameNotFoundException also returns "", after printing the stack trace.
     */
    public static String getMetaDataByKey(String key) {
        ApplicationInfo appInfo = null;
        String packageName = Cocos2dxHelper.getActivity().getPackageName();
        try {
            appInfo = Cocos2dxHelper.getActivity().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        String value = appInfo.metaData.getString(key);
        if(value == null) {
            value = "";
        }
        return value;
    }

    public static boolean getIsTest() {
        // Only the exact string 1 counts as test mode; "true", "0" or a missing key give false.
        return "1".equals(getMetaDataByKey("android.platform.sdk.istest"));
    }

    public static String getPlatformSdkName() {
        return getMetaDataByKey("android.platform.sdk.name");
    }

    public static String getPlatformName() {
        return getMetaDataByKey("android.platform.name");
    }

    /**
     * Each of these platform getters logs the value it reads and returns "" when the key is
     * absent.
     */
    public static String getChannelId() {
        String channel = getMetaDataByKey("android.platform.dwChannelId");
        if(channel == null) {
            channel = "";
        }
        Log.i(UTILTag, "getChannelId: " + channel);
        return channel;
    }

    public static String getBackPackId() {
        String bg = getMetaDataByKey("android.platform.backPackId");
        Log.i(UTILTag, "getBackPackId: " + bg);
        if(bg == null) {
            bg = "";
        }
        return bg;
    }

    public static String getPurchaseProductsType() {
        String ptype = getMetaDataByKey("android.platform.productstype");
        Log.i(UTILTag, "getPurchaseProductsType: " + ptype);
        if(ptype == null) {
            ptype = "";
        }
        return ptype;
    }

    public static String getHotUpdateUrl() {
        String url = getMetaDataByKey("android.platform.hotupdateurl");
        Log.i(UTILTag, "getHotUpdateUrl: " + url);
        if(url == null) {
            url = "";
        }
        return url;
    }

    public static String getGameId() {
        String id = getMetaDataByKey("android.platform.gameid");
        Log.i(UTILTag, "getGameId: " + id);
        if(id == null) {
            id = "";
        }
        return id;
    }

    public static String getGamePackId() {
        String id = getMetaDataByKey("android.platform.gamepackid");
        Log.i(UTILTag, "getGamePackId: " + id);
        if(id == null) {
            id = "";
        }
        return id;
    }

    public static String getDeviceUUID() {
        // Delegates to SDKLeyu, so the id is the one PW_MainService reports.
        return SDKLeyu.getDeviceUUID();
    }

    public static String getDeviceUUID2() {
        // Builds "35" followed by six digits, each the last digit of a Build string's length; for
        // example, a BOARD of 12 characters adds 2. Because % binds tighter than + and the left
        // operand is already a String, each remainder is appended as text, not summed.
        String m_szDevIDShort = "35" + Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        String serial;
        try {
            // SERIAL is read by reflection. If that throws, including when the field is null and
            // toString fails, the fixed text serial is hashed instead, and the UUID then depends
            // only on the six digits.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // The two 32-bit String hash codes become the UUID's most and least significant
            // halves, sign-extended from int to long.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            serial = "serial"; // 随便一个初始化
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

    public static String getLanguage() {
        Locale rl = Locale.getDefault();
        // Locale.toString gives forms such as en_US. The en fallback applies only if getDefault
        // returns null.
        return rl != null ? rl.toString() : "en";
    }

    /**
     * Returns the JSON text, or "" if building it throws, and logs the result in both cases.
     */
    public static String getSystemInfo() {
        String systemInfo = "";
        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put("packageName", getPackageName());
            infoJson.put("appName", getAppName());
            infoJson.put("versionName", getAppVersion());
            infoJson.put("versionCode", getAppVersionCode());
            infoJson.put("osVersion", getSystemVersion());
            infoJson.put("deviceBrand", getDeviceBrand());
            infoJson.put("deviceModel", getSystemModel());
            infoJson.put("deviceAbi", getDeviceAbi());
            systemInfo= infoJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(UTILTag,"getSystemInfo: " + systemInfo);
        return systemInfo;
    }

    public static String getPackageName() {
        return Cocos2dxHelper.getActivity().getPackageName();
    }

    public static String getAppName() {
        return Cocos2dxHelper.getActivity().getResources().getString(R.string.app_name);
    }

    public static String getAppVersion() {
        return Cocos2dxHelper.getVersion();
    }

    public static int getAppVersionCode() {
        long versionCode = 0;
        try {
            // Below Android P, the int versionCode field is read. From P on, getLongVersionCode is
            // used, and the cast on return keeps only its low 32 bits. A failed lookup returns 0.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                versionCode = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0).versionCode;
            } else {
                versionCode = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0).getLongVersionCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) versionCode;
    }

    public static String getSystemVersion() {
        return Cocos2dxHelper.getSystemVersion();
    }

    public static String getSystemModel() {
        return Cocos2dxHelper.getDeviceModel();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Joins the ABIs with a trailing comma; for example, arm64-v8a and armeabi-v7a give
     * "arm64-v8a,armeabi-v7a,". Before Lollipop, only CPU_ABI and CPU_ABI2 are listed.
     */
    public static String getDeviceAbi() {
        String[] abiArr;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiArr = Build.SUPPORTED_ABIS;
        } else {
            abiArr = new String[] { Build.CPU_ABI, Build.CPU_ABI2};
        }
        StringBuilder sb = new StringBuilder();
        for(String s: abiArr) {
            sb.append(s).append(',');
        }
        return sb.toString();
    }

    public static boolean isPad() {
        // Masks screenLayout down to its size class, so large and xlarge screens give true and
        // small or normal screens give false.
        return (Cocos2dxHelper.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
