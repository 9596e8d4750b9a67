// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): no network, each ad answers
// its listener on the main looper as the SDK would.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on each call, unlike the SDK's one shared instance.
        return new RewardedVideoAd();
    }
}
