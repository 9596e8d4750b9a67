/*
 * Exercises PluginAdmob over the test doubles. init takes an app id, a rewarded-video unit and
 * &-joined interstitial units and loads them, and each event is reported as a coded result that
 * Scripts.results collects. Calling results lets queued work run first, which is why readiness
 * flips only after it. It returns everything reported so far, not only new entries.
 */
package org.cocos2dx.plugin;

import static android.os.Looper.getMainLooper;
import static org.cocos2dx.plugin.Scripts.logs;
import static org.cocos2dx.plugin.Scripts.params;
import static org.cocos2dx.plugin.Scripts.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginAdmobTest {
    private ActivityController<AppActivity> controller;
    private PluginAdmob admob;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        admob = new PluginAdmob(controller.get());
    }

    /**
     * Calling results once runs init's queued loading; its entries stay in the list for later
     * assertions.
     */
    private void init(String interstitials) throws JSONException {
        admob.init(params("app-id", "video-unit", interstitials));
        results(admob);
    }

    @Test
    public void initSetsUpTheVideoAndTheInterstitials() throws JSONException {
        assertFalse(admob.isReady());
        init("inter-unit");
        assertTrue(admob.isReady());
        assertTrue(admob.isAdsReady());
        assertEquals(Arrays.asList("-2"), results(admob));

        PluginAdmob withoutInterstitial = new PluginAdmob(controller.get());
        // With no interstitial unit, nothing is loaded or reported, yet the video still loads.
        withoutInterstitial.init(params("app-id", "video-unit", ""));
        assertEquals(Collections.emptyList(), results(withoutInterstitial));
        assertTrue(withoutInterstitial.isReady());
        assertFalse(withoutInterstitial.isAdsReady());
    }

    @Test
    public void theRewardedVideoStartsRewardsAndCloses() throws JSONException {
        init("");
        admob.show();
        // One show adds three entries, and the video is ready again at the end, so it was loaded
        // again after closing.
        assertEquals(Arrays.asList("1", "3 1", "2"), results(admob));
        assertTrue(admob.isReady());
    }

    @Test
    public void aVideoThatFailsToLoadReportsItsCode() throws JSONException {
        admob.init(params("app-id", "", ""));
        // An empty video unit fails to load with the invalid-request code and leaves isReady
        // false.
        assertEquals(Arrays.asList("6 " + AdRequest.ERROR_CODE_INVALID_REQUEST), results(admob));
        assertFalse(admob.isReady());
        admob.show();
        // The first entry is init's load failure, kept because results is cumulative; show adds
        // the second instead of playing.
        assertEquals(Arrays.asList("6 1", "6 1"), results(admob));
    }

    @Test
    public void theInterstitialOpensClosesAndReloads() throws JSONException {
        init("inter-unit");
        admob.showAds();
        assertFalse(admob.isAdsReady());
        // isAdsReady is false right after showAds because the shown interstitial is spent until
        // the reload that follows closing finishes, and results runs that reload.
        assertEquals(Arrays.asList("-2", "-3", "-4", "-2"), results(admob));
        assertTrue(admob.isAdsReady());
    }

    @Test
    public void slotsBecomeReadyOnlyOnceTheLastHasLoaded() throws JSONException {
        admob.init(params("app-id", "video-unit", "a&b&c"));
        // Stepping one main-thread task at a time stops at the first AdsWrapper log, before the
        // later slots finish, so readiness can be checked midway.
        while (ShadowLog.getLogsForTag("AdsWrapper").isEmpty()) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertFalse(admob.isAdsReady());
        assertEquals(Arrays.asList("-2", "-2", "-2"), results(admob));
        assertTrue(admob.isAdsReady());
    }

    @Test
    public void showAdsByTypeShowsTheSlotAndReloadsOnlyIt() throws JSONException {
        init("a&b&c");
        // Slot indexes start at 0, so in a&b&c, 1 picks b.
        admob.showAdsByType(params(1));
        // Slots a and c stay loaded: only b is reloaded before the interstitial is ready again.
        assertEquals(Arrays.asList("-2", "-2", "-2", "-3", "-4", "-2"), results(admob));
        assertTrue(admob.isAdsReady());
        // An index outside the slots shows the current interstitial.
        admob.showAdsByType(params(3));
        // Discarded, because only the InterstitialAd log is checked for the last two shows.
        results(admob);
        admob.showAdsByType(params(0));
        assertEquals(Arrays.asList("show b", "show b", "show a"), logs("InterstitialAd"));
    }

    @Test
    public void aSlotPickedWhileAnotherLoadsLeavesThatLoadToItsSlot() throws JSONException {
        admob.init(params("app-id", "video-unit", "a&b&c"));
        // init's main-thread part: slot a starts loading
        shadowOf(getMainLooper()).runOneTask();
        admob.showAdsByType(params(2));
        // Picking c while a is still loading lets a finish into slot a, and all three slots then
        // report loaded.
        assertEquals(Arrays.asList("-2", "-2", "-2"), results(admob));
        admob.showAdsByType(params(2));
        // The second pick of index 2 shows c, so the load that was running earlier did not land in
        // c.
        assertEquals(Arrays.asList("show c"), logs("InterstitialAd"));
    }

    @Test
    public void noFillAndNetworkErrorsAreNotRetried() throws JSONException {
        init("inter-unit");
        // The listener is called directly to fake load failures.
        admob.inter_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        admob.inter_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        // NO_FILL and NETWORK_ERROR each add a failure entry with no new load after it.
        assertEquals(Arrays.asList("-2", "-1 3", "-1 2"), results(admob));
        admob.inter_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        // INTERNAL_ERROR is followed by a fresh load entry, so only this failure is retried.
        assertEquals(Arrays.asList("-2", "-1 3", "-1 2", "-1 0", "-2"), results(admob));
    }

    @Test
    public void facebookAdsAreShownOnceLoaded() throws JSONException {
        admob.requestFBAds(params("fb-inter", "device-hash"));
        assertTrue(logs("Admob").contains("request fb ads loaded and show"));
        // Empty ids make the request fail, and the failure is logged with its error number.
        admob.requestFBAds(params("", ""));
        assertTrue(logs("Admob").contains("request fb ads error:2001"));

        admob.requestFBVideoAd(params("fb-video", ""));
        assertTrue(logs("Admob").contains("request fb ads Rewarded video completed!"));
        assertTrue(logs("Admob").contains("request fb ads Rewarded video ad closed!"));
    }

    @Test
    public void pauseHoldsTheVideoUntilResume() throws JSONException {
        init("");
        // While paused, show reports only its first entry, and resuming releases the other two.
        controller.pause();
        admob.show();
        assertEquals(Arrays.asList("1"), results(admob));
        controller.resume();
        assertEquals(Arrays.asList("1", "3 1", "2"), results(admob));
    }
}
