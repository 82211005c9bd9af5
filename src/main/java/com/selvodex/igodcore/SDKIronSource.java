/*
 * Connects the IronSource rewarded-video unit to the game's JavaScript layer. init reads the app
 * key from resources and starts an AsyncTask that fetches the advertiser id. It then initialises
 * IronSource with that id, or a device UUID, as the user id. Every rewarded-video callback, and
 * the unavailable case of ShowRewardVideo, is reported through _eventMsg, which evaluates
 * cc.SDKIronSource.getInstance()._eventReceiver(name, data) on the Cocos2d-x GL thread. Static
 * helpers query availability and capping, and onResume and onPause forward the Activity lifecycle
 * to IronSource.
 */
package com.selvodex.igodcore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.sysavo.igod.R;
import com.selvodex.igodcore.service.SDKClass;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SDKIronSource extends SDKClass {
    static String LYTag = "SDKIronSource";
    /**
     * Shared instance, overwritten by each constructor call and created lazily by getInstance.
     */
    private static SDKIronSource mInstace;
    private String APP_KEY = "";
    private Placement mPlacement;

    public SDKIronSource(){
        mInstace = this;
    }

    public static SDKIronSource getInstance(){
        if( mInstace == null ){
            mInstace =  new SDKIronSource();
        }
        return mInstace;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The key must be read here, before the async task starts, because onPostExecute passes
        // this field into initRewardVideo.
        APP_KEY = getContext().getString(R.string.iconsource_appkey);
        startIronSourceInitTask();
    }

    // 初始化RewardVideo -- IronSource + 异步
    private void startIronSourceInitTask() {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs on the AsyncTask background thread, which keeps the advertiser id lookup
                // off the UI thread.
                Activity activity = (Activity)getContext();
                return IronSource.getAdvertiserId(activity);
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // onPostExecute runs on the UI thread. A null or empty advertising id falls back
                // to SDKUtil.getDeviceUUID, which asks PW_MainService through SDKLeyu.
                String userId = TextUtils.isEmpty(advertisingId) ? SDKUtil.getDeviceUUID() : advertisingId;
                initRewardVideo(APP_KEY, userId);
            }
        };
        asyncTask.execute();
    }

    //初始化 RewardVideo
    private void initRewardVideo( String APP_KEY, String userid ) {
        // The user id and listener are set before IronSource.init, so callbacks raised during
        // initialisation already reach the listener.
        IronSource.setUserId(userid);
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                SDKIronSource.getInstance()._eventMsg("onRVAdPlay","opened");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                SDKIronSource.getInstance()._eventMsg("onRVAdPlay","closed");
            }

            // Availability is reported as the data string changetrue or changefalse, under the
            // same onRVAdPlay event used for the playback states.
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean change) {
                if(change){
                    SDKIronSource.getInstance()._eventMsg("onRVAdPlay","changetrue");
                }else{
                    SDKIronSource.getInstance()._eventMsg("onRVAdPlay","changefalse");
                }
            }

            @Override
            public void onRewardedVideoAdStarted() {
                SDKIronSource.getInstance()._eventMsg("onRVAdPlay","started");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                SDKIronSource.getInstance()._eventMsg("onRVAdPlay","ended");
            }

            // Only the reward and show-failure callbacks use their own event names; they send the
            // Placement or error text as data.
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                SDKIronSource.getInstance()._eventMsg("onRVAdRewarded",placement.toString());
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError e) {
                SDKIronSource.getInstance()._eventMsg("onRVAdShowFailed",e.toString());
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                SDKIronSource.getInstance()._eventMsg("onRVAdPlay","clicked");
            }
        });

        IronSource.setAdaptersDebug(true);
        IronSource.shouldTrackNetworkState(getContext(),true);
        IronSource.init((Activity) getContext(), APP_KEY, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    public static void dynamicUid( String uid ){
        IronSource.setDynamicUserId(uid);
    }

    /**
     * If no video is ready, the game gets onRVAdPlay with unAvailable instead of a show call.
     * pName selects the IronSource placement.
     */
    public static void ShowRewardVideo(String pName) {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(pName);
        } else {
            SDKIronSource.getInstance()._eventMsg("onRVAdPlay","unAvailable");
        }
    }

    /**
     * True only when the placement is not capped and a video is available. For example,
     * capped=false with available=true gives true; any other pair gives false.
     */
    public static boolean checkLimit(String pName) {
        boolean isLimited = IronSource.isRewardedVideoPlacementCapped(pName);
        boolean isReady = IronSource.isRewardedVideoAvailable();
        return !isLimited && isReady;
    }


    /**
     * Posts to the GL thread, where the Cocos2d-x JavaScript engine runs. The context of
     * SDKWrapper's instance must be a Cocos2dxActivity, or the cast throws.
     */
    private void _eventMsg(final String eventName, final String eventData) {
        // escape the data so it stays inside the JS string literal
        final String safeData = eventData == null ? null
                : eventData.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        ((Cocos2dxActivity) SDKWrapper.getInstance().getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Data goes inside single quotes. Data it's arrives as 'it\'s', and null data
                // arrives as the text 'null'.
                Cocos2dxJavascriptJavaBridge.evalString("cc.SDKIronSource.getInstance()._eventReceiver('"+ eventName +"','"+ safeData +"')");
            }
        });
    }

    @Override
    public void onResume() { IronSource.onResume((Activity)getContext()); }

    @Override
    public void onPause() { IronSource.onPause((Activity)getContext()); }
}
