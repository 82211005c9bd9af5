package com.selvodex.igodcore.service;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the SDK bridges that SDKWrapper creates. It keeps the context handed to init; the
 * lifecycle forwards do nothing unless a bridge overrides them.
 */
public abstract class SDKClass {
    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
