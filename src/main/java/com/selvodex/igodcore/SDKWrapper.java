/*
 * Lazily creates one shared instance that holds the game activity's context and three SDK bridges.
 * init must run first, since it fills the bridge list that every lifecycle forward walks; before
 * init the forwards reach no bridge. Each forward passes the call to every bridge in the order
 * they were added.
 */
package com.selvodex.igodcore;

import android.content.Context;
import android.content.Intent;

import com.selvodex.igodcore.service.SDKClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game activity and the SDK bridges, and hands the activity's lifecycle on to them.
 */
public class SDKWrapper {
    private static SDKWrapper mInstace;
    private Context mContext;
    private List<SDKClass> sdkClasses = new ArrayList<SDKClass>();

    public static SDKWrapper getInstance() {
        if (mInstace == null) {
            mInstace = new SDKWrapper();
        }
        return mInstace;
    }

    public void init(Context context) {
        mContext = context;
        // Clearing first means a second init, for example from a recreated activity, replaces the
        // bridges with new ones instead of adding duplicates.
        sdkClasses.clear();
        sdkClasses.add(new SDKLeyu());
        sdkClasses.add(new SDKAppsflyer());
        sdkClasses.add(new SDKIronSource());
        // Bridges are initialised in list order, which is also the order of every forward.
        for (SDKClass sdk : sdkClasses) {
            sdk.init(context);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onResume();
        }
    }

    public void onPause() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onPause();
        }
    }
}
