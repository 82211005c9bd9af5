package com.selvodex.pwsdk.base;

import android.app.Activity;

/**
 * Base of the SDK's screens.
 */
public class PW_BaseActivity extends Activity {
}
