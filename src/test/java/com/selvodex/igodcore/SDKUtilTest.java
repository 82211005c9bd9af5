/*
 * Checks SDKUtil's static getters against the test app. Some values come from manifest meta-data;
 * device and package details come back to the script as JSON. Both tests launch the host first, so
 * the getters see a started app.
 */
package com.selvodex.igodcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavo.igod.GameCase;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class SDKUtilTest extends GameCase {

    @Test
    public void manifestMetaData() throws Exception {
        host.launch();
        assertFalse(SDKUtil.getIsTest());
        assertEquals("pwsdk", SDKUtil.getPlatformSdkName());
        assertEquals("google", SDKUtil.getPlatformName());
        assertEquals("1001", SDKUtil.getChannelId());
        assertEquals("1", SDKUtil.getBackPackId());
        assertEquals("inapp", SDKUtil.getPurchaseProductsType());
        // The hot-update URL comes from meta-data as the full string, including the trailing
        // slash.
        assertEquals("https://sdk-admin.example:50080/hotupdate/", SDKUtil.getHotUpdateUrl());
        assertEquals("1005", SDKUtil.getGameId());
        assertEquals("100040", SDKUtil.getGamePackId());
        // An absent meta-data key yields an empty string, not null.
        assertEquals("", SDKUtil.getMetaDataByKey("no.such.key"));
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        host.launch();
        // The first output line starts with a two-character prefix, as in "= ", before the JSON,
        // and substring(2) strips it.
        JSONObject info = new JSONObject(run("js SDKUtil.getSystemInfo").get(0).substring(2));
        assertEquals("com.sysavo.igod", info.getString("packageName"));
        assertEquals("iGod", info.getString("appName"));
        assertEquals("1.0.9", info.getString("versionName"));
        assertEquals(15, info.getInt("versionCode"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals(android.os.Build.BRAND, info.getString("deviceBrand"));
        assertEquals(android.os.Build.MODEL, info.getString("deviceModel"));
        // deviceAbi is every supported ABI, each followed by a comma, including the last one.
        assertEquals(String.join(",", android.os.Build.SUPPORTED_ABIS) + ",", info.getString("deviceAbi"));
        assertEquals(Locale.getDefault().toString(), SDKUtil.getLanguage());
        // The second UUID must be 36 characters of lowercase hex and dashes, the usual text form
        // of a UUID.
        assertTrue(SDKUtil.getDeviceUUID2().matches("[0-9a-f-]{36}"));
        // The test device must not be treated as a tablet.
        assertFalse(SDKUtil.isPad());
        assertEquals("iGod", SDKUtil.getAppName());
    }
}
