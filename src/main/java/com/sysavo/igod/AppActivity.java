/*
 * The game's Cocos2dx activity, which passes its lifecycle on to the shared SDKWrapper. onCreate
 * initialises the bridges with this activity. Resume, pause and activity results are forwarded
 * after the engine's own handling. Init runs in onCreate, before the first onResume, so the
 * bridges exist when the first forward arrives.
 */
package com.sysavo.igod;

import android.content.Intent;
import android.os.Bundle;

import com.selvodex.igodcore.SDKWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs the game, and the SDK bridges follow its lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the engine is set up before any bridge's init receives
        // this activity.
        SDKWrapper.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a result reach every bridge, each of which sees the
        // same request code.
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
