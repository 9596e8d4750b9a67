// Stand-in for the Vungle SDK's VunglePub (ad services are not rebuilt): init answers success, or
// failure when the app id is empty; loadAd makes a placement of init's list playable and reports
// its availability; playAd of a playable placement answers start, then, once not paused, end with
// a successful view; otherwise unable to play. Events reach the listeners on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final Set<VungleAdEventListener> listeners = new LinkedHashSet<VungleAdEventListener>();
    private final Set<String> placements = new HashSet<String>();
    private final Set<String> playable = new HashSet<String>();
    private final AdConfig globalAdConfig = new AdConfig();
    private String playing = null;
    private boolean paused = false;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final String appId, final String[] placementIds, final VungleInitListener listener) {
        post(new Runnable() {
            public void run() {
                // Accepts any non-empty app id and non-null placement list without contacting a
                // server, and placements add up across repeated init calls.
                if (appId == null || appId.isEmpty() || placementIds == null) {
                    listener.onFailure(new IllegalArgumentException("app id and placements are required"));
                } else {
                    placements.addAll(Arrays.asList(placementIds));
                    listener.onSuccess();
                }
            }
        });
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void addEventListeners(VungleAdEventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    public void loadAd(final String placementId) {
        post(new Runnable() {
            public void run() {
                boolean available = placements.contains(placementId);
                if (available) {
                    playable.add(placementId);
                }
                for (VungleAdEventListener listener : listeners) {
                    listener.onAdAvailabilityUpdate(placementId, available);
                }
            }
        });
    }

    /**
     * The adConfig argument is ignored; only the global config's user id is logged.
     */
    public void playAd(final String placementId, AdConfig adConfig) {
        post(new Runnable() {
            public void run() {
                if (!playable.remove(placementId)) {
                    for (VungleAdEventListener listener : listeners) {
                        listener.onUnableToPlayAd(placementId, "not playable");
                    }
                    return;
                }
                Log.i("VunglePub", "play " + placementId + " for user " + globalAdConfig.getIncentivizedUserId());
                for (VungleAdEventListener listener : listeners) {
                    listener.onAdStart(placementId);
                }
                playing = placementId;
                // The ad ends at once as a successful view with no click unless paused, in which
                // case onResume ends it; no playback time passes.
                endPlay();
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        endPlay();
    }

    private void endPlay() {
        if (playing == null || paused) {
            return;
        }
        final String placementId = playing;
        playing = null;
        post(new Runnable() {
            public void run() {
                for (VungleAdEventListener listener : listeners) {
                    listener.onAdEnd(placementId, true, false);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
