// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: a load answers loaded, or failed with
// ERROR_CODE_INVALID_REQUEST when the ad unit id is empty. Showing a loaded video answers opened
// and started; the video then plays to its end, which pause holds back until resume, and answers
// the reward, completed and closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    // The reward that the ad unit is set up to give in the AdMob console
    static final int REWARD_AMOUNT = 1;
    private RewardedVideoAdListener listener;
    private boolean loaded = false;
    private boolean playing = false;
    private boolean paused = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        post(new Runnable() {
            public void run() {
                // Fills any non-empty ad unit id at once, without network.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(new Runnable() {
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                playing = true;
                // No playback time passes: unless paused, the reward, completed and closed follow
                // at once, and pause and resume only hold that end back.
                finishPlaying();
            }
        });
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
        finishPlaying();
    }

    private void finishPlaying() {
        if (!playing || paused) {
            return;
        }
        playing = false;
        post(new Runnable() {
            public void run() {
                listener.onRewarded(new RewardItem(REWARD_AMOUNT));
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
