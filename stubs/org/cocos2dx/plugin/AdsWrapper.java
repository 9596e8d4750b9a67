// Stand-in for plugin-x's AdsWrapper: in the engine onAdsResult carries a result to the Lua
// scripts; here it logs the plugin, the code and the text under the tag "AdsWrapper".
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {

    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        Log.i("AdsWrapper", adapter + " " + code + " " + msg);
    }
}
