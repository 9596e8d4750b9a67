/*
 * Tests PluginHelpshift over the Helpshift doubles. Setup creates the activity and initializes the
 * plugin with an API key, domain and app id before start and resume. It runs results once so
 * init's queued work is done. Each test then checks the state recorded by the Support, Core and
 * Campaigns doubles, or the result entries the plugin reports. Each entry is a code, optionally
 * followed by a space and a value.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Scripts.logs;
import static org.cocos2dx.plugin.Scripts.params;
import static org.cocos2dx.plugin.Scripts.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.helpshift.Core;
import com.helpshift.campaigns.Campaigns;
import com.helpshift.support.Support;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginHelpshiftTest {
    private ActivityController<AppActivity> controller;
    private PluginHelpshift helpshift;

    /** The game's scripts install Helpshift while the app starts. */
    @Before
    public void startApp() throws JSONException {
        // Only created here, so init runs before the activity starts; start and resume come after
        // it.
        controller = Robolectric.buildActivity(AppActivity.class).create();
        helpshift = new PluginHelpshift(controller.get());
        helpshift.initHelpshift(params("api-key", "support.example.com", "app-id"));
        results(helpshift);
        controller.start().resume();
    }

    /**
     * Builds the expected metadata map from alternating keys and values.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void initInstallsAndRegistersTheDelegate() throws JSONException {
        // An empty push handed to Core reaches the registered delegate, which reports the current
        // count as the same kind of entry didReceiveNotification produces.
        Core.handlePush(controller.get(), Collections.<String, String>emptyMap());
        assertEquals(Arrays.asList("3 " + Support.getNotificationCount()), results(helpshift));

        PluginHelpshift refused = new PluginHelpshift(controller.get());
        // An empty API key is refused and the credentials error is logged. No delegate is
        // registered, so the next push adds nothing to this plugin's results.
        refused.initHelpshift(params("", "support.example.com", "app-id"));
        assertTrue(logs("Helpshift").contains("invalid install credentials : "));
        Core.handlePush(controller.get(), Collections.<String, String>emptyMap());
        assertEquals(Collections.emptyList(), results(refused));
    }

    @Test
    public void theSupportScreensOpenWithTheirMetadata() throws JSONException {
        helpshift.showConversation(new JSONObject().put("level", 12));
        // Opening the conversation reports the same entry that sessionBegan produces.
        assertEquals(Arrays.asList("6"), results(helpshift));
        assertEquals("conversation", Support.getShownScreen());
        // The JSON metadata arrives as a map with its value types kept, so 12 stays a number.
        assertEquals(map("level", 12), Support.getShownMetadata());
        assertTrue(helpshift.isConversationActive());

        helpshift.showFAQs(new JSONObject().put("vip", true));
        results(helpshift);
        assertEquals("faqs", Support.getShownScreen());
        assertEquals(map("vip", true), Support.getShownMetadata());

        helpshift.showFAQSection(params("section-3", new JSONObject().put("a", "b")));
        results(helpshift);
        assertEquals("faq section section-3", Support.getShownScreen());
        assertEquals(map("a", "b"), Support.getShownMetadata());

        // Given only the FAQ id and no metadata object, the call changes nothing, so the FAQ
        // section stays on screen.
        helpshift.showSingleFAQ(params("faq-9"));
        results(helpshift);
        assertEquals("faq section section-3", Support.getShownScreen());
        helpshift.showSingleFAQ(params("faq-9", new JSONObject()));
        results(helpshift);
        assertEquals("faq faq-9", Support.getShownScreen());
    }

    @Test
    public void theInboxCountsItsUnreadMessages() throws JSONException {
        helpshift.handlePush(new JSONObject().put("origin", "helpshift"));
        results(helpshift);
        // A Helpshift push raises the unread count, and opening the inbox brings it back to 0.
        assertTrue(helpshift.getCountOfUnreadMessages() > 0);
        helpshift.showInbox();
        results(helpshift);
        assertEquals("inbox", Support.getShownScreen());
        assertEquals(0, helpshift.getCountOfUnreadMessages());
    }

    @Test
    public void theUserIsKept() throws JSONException {
        helpshift.setNameAndEmail(params("Ann", "ann@example.com"));
        results(helpshift);
        assertEquals("Ann", Core.getName());
        assertEquals("ann@example.com", Core.getEmail());

        helpshift.login(params("id-7", "Bob", "bob@example.com"));
        results(helpshift);
        assertEquals("id-7", Core.getUser().getIdentifier());
        assertEquals("Bob", Core.getName());
        assertEquals("bob@example.com", Core.getEmail());

        // logout clears Core's user, while the identifier given to Support is kept apart from it.
        helpshift.logout();
        helpshift.setUserIdentifier("player-1");
        results(helpshift);
        assertNull(Core.getUser());
        assertEquals("player-1", Support.getUserIdentifier());
    }

    @Test
    public void pushesAndTheDeviceTokenReachHelpshift() throws JSONException {
        helpshift.registerDeviceToken("device-token");
        int before = helpshift.getNotificationCount(false);
        // The count is read synchronously before and after, so the push must raise it by exactly
        // one.
        helpshift.handlePush(new JSONObject().put("origin", "helpshift").put("issue_id", 5));
        results(helpshift);
        assertEquals("device-token", Core.getDeviceToken());
        assertEquals(before + 1, helpshift.getNotificationCount(false));
    }

    @Test
    public void breadCrumbsAreLeftAndCleared() {
        helpshift.clearBreadCrumbs();
        helpshift.leaveBreadCrumb("shop");
        helpshift.leaveBreadCrumb("spin");
        assertEquals(Arrays.asList("shop", "spin"), Support.getBreadCrumbs());
        helpshift.clearBreadCrumbs();
        assertEquals(Collections.emptyList(), Support.getBreadCrumbs());
    }

    @Test
    public void theAsyncNotificationCountComesBackAsResultZero() {
        int count = helpshift.getNotificationCount(false);
        // Asked asynchronously, the count returns -1 at once and arrives later as a result entry
        // with code 0 and the synchronous count.
        assertEquals(-1, helpshift.getNotificationCount(true));
        assertEquals(Arrays.asList("0 " + count), results(helpshift));
    }

    @Test
    public void theRateAppActionIsMapped() {
        // Clicking positive, neutral and negative reports 2, 1 and 0 in that order; an empty URL
        // reports 3 straight away.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int button : buttons) {
            helpshift.showAlertToRateApp("market://details?id=org.cocos2dx.lua");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(button).performClick();
            results(helpshift);
        }
        helpshift.showAlertToRateApp("");
        assertEquals(Arrays.asList("1 2", "1 1", "1 0", "1 3"), results(helpshift));

        controller.pause();
        helpshift.showAlertToRateApp("market://details?id=org.cocos2dx.lua");
        // While paused, the request also reports 3, which becomes the fifth entry after the four
        // above.
        assertEquals("1 3", results(helpshift).get(4));
    }

    @Test
    public void theSdkLanguageIsSet() {
        helpshift.setSDKLanguage("fr");
        results(helpshift);
        assertEquals("fr", Support.getSDKLanguage());
    }

    @Test
    public void campaignPropertiesAreAddedWhenComplete() throws JSONException {
        assertTrue(helpshift.addStringProperty(params("name", "Ann")));
        assertTrue(helpshift.addIntegerProperty(params("level", 12)));
        assertTrue(helpshift.addBooleanProperty(params("vip", true)));
        // Dates come in seconds, so 1.5e9 times 1000 gives 1500000000000 ms.
        assertTrue(helpshift.addDateProperty(params("joined", 1.5e9)));
        assertEquals("Ann", Campaigns.getProperty("name"));
        assertEquals(12, Campaigns.getProperty("level"));
        assertEquals(true, Campaigns.getProperty("vip"));
        assertEquals(new Date(1500000000000L), Campaigns.getProperty("joined"));

        // A missing value, or a date that isn't a number, makes the add return false.
        assertFalse(helpshift.addStringProperty(params("name")));
        assertFalse(helpshift.addDateProperty(params("joined", "soon")));
        // addProperties returns the keys it added: coins, an integer, goes in, and the fractional
        // ratio doesn't.
        assertEquals("[coins]", helpshift.addProperties(new JSONObject().put("coins", 300).put("ratio", 0.5)));
    }

    @Test
    public void delegateEventsComeBackAsResults() {
        helpshift.newConversationStarted("hello");
        helpshift.userRepliedToConversation("thanks");
        helpshift.userCompletedCustomerSatisfactionSurvey(5, "great");
        helpshift.sessionBegan();
        helpshift.sessionEnded();
        helpshift.conversationEnded();
        helpshift.didReceiveNotification(2);
        helpshift.displayAttachmentFile(new File("shot.png"));
        // Each delegate callback reports its own code followed by its argument. The survey joins
        // rating and comment with a colon, as 8 5:great shows, and callbacks without arguments
        // report the bare code.
        assertEquals(Arrays.asList("5 hello", "9 thanks", "8 5:great", "6", "7", "2", "3 2", "4"), results(helpshift));
    }
}
