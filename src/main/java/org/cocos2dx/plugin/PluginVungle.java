/*
 * Wraps the Vungle publisher SDK as a cocos2d-x ads plugin. init parses the app id and the
 * '&'-separated placement lists from JSON, then starts the SDK on the main thread. The success
 * callback sets mInited, which gates isReady, show and loadAds, and it preloads the first award
 * placement. Ad events come back through vungleListener and are forwarded to AdsWrapper as result
 * codes 1 to 3. A lifecycle listener registered in the constructor forwards activity resume, pause
 * and destroy to the SDK.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginVungle implements InterfaceAds{
    /**
     * Holds the first entry of the Param3 placement list once init has parsed it.
     */
    private String defaultPlacementID = "";
    /**
     * Lists the placements whose successful views also produce result code 3. It is parsed from
     * Param4, so "a&b" gives {"a", "b"}.
     */
    private String[] awardPlacementsList = null;

    /**
     * The field is static and shared by every instance, so init uses the context of the most
     * recently constructed plugin.
     */
    private static Context mContext = null;
    protected static String TAG = "Vungle";
    private final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Becomes true only in the SDK's init success callback, which runs asynchronously, so calls
     * made right after init still see false.
     */
    private boolean mInited = false;
        /**
         * The constructor registers this listener with PluginWrapper so the SDK follows the host
         * activity's resume and pause; onDestroy clears the SDK event listeners.
         */
        PluginListener listener = new PluginListener() {
        @Override
        public void onResume() {
            Log.i(TAG, "on resume");
            vunglePub.onResume();
        }

        @Override
        public void onPause() {
            Log.i(TAG, "on pause");
            vunglePub.onPause();
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "on destroy");
            vunglePub.clearEventListeners();
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.i(TAG, "on activity result");
            return false;
        }
    };


    public PluginVungle(Context context) {
        Log.i(TAG, "create vungle");
        mContext = context;
        PluginWrapper.addListener(listener);
    }

    /**
     * A JSONException stops parsing at the first missing key. The SDK init is still posted with
     * whatever was parsed, so a missing Param1 passes a null app id.
     */
    public void init(JSONObject info) {
        Log.i(TAG, "Init Vungle");
        String appid = null;
        String[] placementsList = null;
        Log.i(TAG, info.toString());
        try {
            appid = info.getString( "Param1" );
            Log.i(TAG, appid);
            String context = info.getString("Param2");
            Log.i(TAG, context);

            // Splitting "p1&p2" on '&' yields {"p1", "p2"}, and a string without '&' yields a
            // one-element array, so index 0 exists whenever the key was present.
            placementsList = info.getString( "Param3" ).split("&");
            awardPlacementsList = info.getString( "Param4" ).split("&");
            if (placementsList[0] != null)
            {
                // Get the first placementID as default.
                Log.i(TAG, "default placement" +placementsList[0]);
                defaultPlacementID = placementsList[0];
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These are copied into final locals so the anonymous Runnable can capture them.
        final String tappid = appid;
        final String[] placements = placementsList;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {       
                   vunglePub.init(mContext, tappid, placements, new VungleInitListener() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "InitCallback - onSuccess");
                            mInited = true;
                            // Once initialization succeeds, only the first award placement is
                            // preloaded.
                            vunglePub.addEventListeners(vungleListener);
                            if(awardPlacementsList != null){
                                loadAds(awardPlacementsList[0]);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                            Log.d(TAG, "InitCallback - onError: "
                                    + throwable.getLocalizedMessage());

                        }
                    });
                    vunglePub.addEventListeners(vungleListener);

            }
        });
    }
    
    /**
     * Before a successful init, returns false without querying the SDK. After that, it asks the
     * SDK whether the placement has a playable ad.
     */
    public boolean isReady(String placementID) {
        boolean result = false;
        if (!mInited) {
            Log.d(TAG, "is not inited");
            result = mInited;
        } else {
            result = vunglePub.isAdPlayable(placementID);
            if (!result) {
                Log.d(TAG, placementID + " is not ready");
            }           
        }
    
        return result;
    }
    
    /**
     * Playback is posted to the main thread only after isReady passes; otherwise the call is only
     * logged and nothing is reported through AdsWrapper.
     */
    public void show(String placementID) 
    {
        if(isReady(placementID)){
            final String placement = placementID;
            Log.d(TAG, placementID + " is showing ads");
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    vunglePub.playAd(placement, null);
                }
            });
        }
        else{
            Log.i(TAG, "Ads is not ready");
        }
    }

    /**
     * Does nothing until init has succeeded, so loads requested earlier are dropped rather than
     * queued.
     */
    public void loadAds(String placementID)
    {
        if(mInited)
        {
            Log.i(TAG, "Load Ads " + placementID);
            final String placement = placementID;
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    vunglePub.loadAd(placement);
                }
            });
        }
    }

    /**
     * Writes the incentivized user id into the SDK's global AdConfig, which is fetched from
     * vunglePub on each call.
     */
    public void setUserID(String uid)
    {
        AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
        globalAdConfig.setIncentivizedUserId(uid);
    }

    public void setIncentivized(boolean incent)
    {
        vunglePub.getGlobalAdConfig();
    }
    
    private final VungleAdEventListener vungleListener = new VungleAdEventListener() {
        /* VUNGLE EVENT LISTENER INTERFACE METHODS */
        @Override
        public void onAdStart(String placementReferenceId) {
            /* Called before playing an ad. */
            Log.i(TAG, "ad start");
            // Result code 1 marks the start of an ad.
            AdsWrapper.onAdsResult(PluginVungle.this, 1, "");
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            /* Called after playing an ad. */
            Log.i(TAG, "ad end");

            // Code 2 is sent for every successful view, with the click flag as "true" or "false".
            // Code 3 follows once per matching award entry, so a placement listed twice reports
            // twice. Because this branch requires a successful view, the code 3 payload here is
            // "1".
            if(wasSuccessfulView){
                AdsWrapper.onAdsResult(PluginVungle.this, 2, ""+wasCallToActionClicked);
                // Reward result only for placements listed as award placements.
                if(awardPlacementsList != null){
                    for(int i=0;i<awardPlacementsList.length;i++){
                        if(awardPlacementsList[i].equals(placementReferenceId)){
                            AdsWrapper.onAdsResult(PluginVungle.this, 3,wasSuccessfulView?"1":"0");
                        }
                    }
                }
            }
        }

        @Override
        public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
            Log.i(TAG, "ad availability update:" + placementReferenceId + " " +isAdAvailable);
            // This event listener method notifies you when the status of an ad's playability changes.
        }

        @Override
        public void onUnableToPlayAd(String placementReferenceId, String reason) {
            // Called when an ad cannot be displayed. You can find the reason for the
            // failure in the reason argument.
            Log.i(TAG, "ad unavailable:"+reason);
        }
    };

    /**
     * The InterfaceAds members below do nothing, and both version getters return null.
     */
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public void showAds(Hashtable<String, String> adsInfo, int pos) {
    }

    @Override
    public void hideAds(Hashtable<String, String> adsInfo) {
    }

    @Override
    public void queryPoints() {
    }

    @Override
    public void spendPoints(int points) {
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }
}
