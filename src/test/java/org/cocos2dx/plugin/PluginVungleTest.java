/*
 * Checks PluginVungle over the VunglePub double. init takes an app id, a setting, &-joined
 * placements and the placements to preload. Each ad play is reported through results, which runs
 * queued work first and returns every entry so far.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Scripts.params;
import static org.cocos2dx.plugin.Scripts.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vungle.publisher.VunglePub;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginVungleTest {
    private ActivityController<AppActivity> controller;
    private PluginVungle vungle;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        vungle = new PluginVungle(controller.get());
    }

    @Test
    public void initPreloadsTheFirstAwardPlacement() throws JSONException {
        // reward becomes ready only after results runs init's queued work, while video, which
        // isn't in the preload list, stays unloaded.
        vungle.init(params("app-id", "logged", "video&reward", "reward&bonus"));
        assertFalse(vungle.isReady("reward"));
        results(vungle);
        assertTrue(vungle.isReady("reward"));
        assertFalse(vungle.isReady("video"));
    }

    @Test
    public void nothingLoadsWhenInitFails() throws JSONException {
        // An empty app id makes init fail, so neither init's preload nor a later loadAds makes the
        // placement ready.
        vungle.init(params("", "logged", "failed-video", "failed-video"));
        vungle.loadAds("failed-video");
        results(vungle);
        assertFalse(vungle.isReady("failed-video"));
    }

    @Test
    public void playsReportStartEndAndTheAward() throws JSONException {
        vungle.init(params("app-id", "logged", "video&reward", "reward"));
        results(vungle);
        vungle.show("reward");
        vungle.loadAds("video");
        results(vungle);
        vungle.show("video");
        // reward's play adds three entries and video's only two, so the entry 3 1 appears only for
        // reward.
        assertEquals(Arrays.asList("1", "2 false", "3 1", "1", "2 false"), results(vungle));
        vungle.show("video");
        // The video that was played isn't loaded again, so showing it a second time adds nothing.
        assertEquals(5, results(vungle).size());
    }

    @Test
    public void setUserIDSetsTheIncentivizedUser() {
        vungle.setUserID("player-42");
        vungle.setIncentivized(true);
        assertEquals("player-42", VunglePub.getInstance().getGlobalAdConfig().getIncentivizedUserId());
    }

    @Test
    public void theActivityLifecycleReachesVunglePub() throws JSONException {
        vungle.init(params("app-id", "logged", "paused", "paused"));
        results(vungle);
        controller.pause();
        vungle.show("paused");
        // While paused, only the first entry of the play is reported, and resuming delivers the
        // rest.
        assertEquals(Arrays.asList("1"), results(vungle));
        controller.resume();
        assertEquals(Arrays.asList("1", "2 false", "3 1"), results(vungle));

        vungle.loadAds("paused");
        results(vungle);
        controller.pause().stop().destroy();
        vungle.show("paused");
        // After destroy, show adds no entry even though the placement was just loaded again.
        assertEquals(3, results(vungle).size());
    }
}
