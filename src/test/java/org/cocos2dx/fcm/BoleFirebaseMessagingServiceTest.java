/*
 * Feeds BoleFirebaseMessagingService hand-built pushes and checks what it posts, stores and
 * forwards. receive turns key/value pairs into a RemoteMessage, and the helpers read notification
 * id 1 with its title, style template and tap intent from the shadow NotificationManager. Pushes
 * also leave their msgData in the default shared preferences under fcm_type_ plus the msgType.
 * Helpshift pushes are handed to Support instead of being posted.
 */
package org.cocos2dx.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.support.Support;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoleFirebaseMessagingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BoleFirebaseMessagingService service = Robolectric.buildService(BoleFirebaseMessagingService.class).create().get();

    /** Delivers a push as Firebase does, from the keys and values given in turn. */
    private void receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments are read in pairs, so an odd count runs past the array's end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted() {
        // Every push here is posted under id 1, so a later push replaces the earlier one and this
        // always reads the newest.
        return shadowOf(notifications()).getNotification(1);
    }

    private String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private String template(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void aDataPushPostsOneNotificationCarryingItsData() {
        receive("title", "Hello", "body", "World", "reward", "50");
        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = posted();
        // Pushes use the channel channelId, unlike the local alarm notifications, which use the
        // channel notification.
        assertEquals("channelId", notification.getChannelId());
        assertEquals("Hello", title(notification));
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), template(notification));
        // The tap intent carries the entire data map as the push bundle extra, including keys such
        // as reward that are never shown.
        Bundle push = shadowOf(notification.contentIntent).getSavedIntent().getBundleExtra("push");
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("50", push.getString("reward"));
        assertEquals("Hello", push.getString("title"));
    }

    @Test
    public void aPushWithoutATitleIsPostedWithAnEmptyOne() {
        receive("body", "World");
        assertEquals("", title(posted()));
    }

    @Test
    public void anImageTagOrALinkGivesTheBigPicture() {
        // The #img# marker and everything after it are cut from the title, so Bonus#img#x shows as
        // Bonus, and the notification switches to the big-picture style with a picture set.
        receive("title", "Bonus#img#x", "body", "b");
        assertEquals("Bonus", title(posted()));
        assertEquals(Notification.BigPictureStyle.class.getName(), template(posted()));
        assertNotNull(posted().extras.getParcelable(Notification.EXTRA_PICTURE));

        // A link key alone also selects the big-picture style, and the title is used as sent.
        receive("title", "Sale", "body", "b", "link", "http://localhost/sale.png");
        assertEquals("Sale", title(posted()));
        assertEquals(Notification.BigPictureStyle.class.getName(), template(posted()));
    }

    @Test
    public void aPositiveTypePostsTheCustomLayout() {
        receive("title", "Custom", "body", "Layout", "type", "1");
        Notification notification = posted();
        // A type above zero swaps in the custom_notification layout, with the title in text1 and
        // the body in text2. Type 0 keeps the standard layout with no contentView.
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Custom", ((TextView) view.findViewById(R.id.text1)).getText().toString());
        assertEquals("Layout", ((TextView) view.findViewById(R.id.text2)).getText().toString());

        receive("title", "Plain", "body", "b", "type", "0");
        assertNull(posted().contentView);
        assertEquals("Plain", title(posted()));
    }

    @Test
    public void aNonNumericTypeIsPostedAndItsDataKept() {
        receive("title", "Odd", "body", "b", "type", "gift", "msgType", "9", "msgData", "{}");
        assertEquals("Odd", title(posted()));
        // A type that is not a number stops neither the post nor the msgData storage.
        assertEquals("{}", PreferenceManager.getDefaultSharedPreferences(app).getString("fcm_type_9", null));
    }

    @Test
    public void theTapCarriesTheLatestPushInEitherLayout() {
        // Runs once per layout. Each time, the tap must deliver the second push's reward, 20, not
        // the first's 10.
        for (String type : new String[] {"0", "1"}) {
            receive("type", type, "reward", "10");
            receive("type", type, "reward", "20");
            assertEquals("20", shadowOf(posted().contentIntent).getSavedIntent().getBundleExtra("push").getString("reward"));
        }
    }

    @Test
    public void msgDataIsStoredUnderItsTypeAndJoined() {
        receive("msgType", "7", "msgData", "{\"a\":1}");
        receive("msgType", "7", "msgData", "{\"b\":2}");
        receive("msgType", "8");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Two msgData values for type 7 are joined with && in arrival order. Type 8, which has no
        // msgData, leaves no key at all.
        assertEquals("{\"a\":1}&&{\"b\":2}", prefs.getString("fcm_type_7", null));
        assertFalse(prefs.contains("fcm_type_8"));
    }

    @Test
    public void aHelpshiftPushGoesToHelpshift() {
        int before = Support.getNotificationCount();
        receive("origin", "helpshift", "title", "Reply", "body", "We answered");
        assertEquals(before + 1, Support.getNotificationCount());
        // Support counts the push, and nothing is posted to the NotificationManager.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aNotificationOnlyPushIsPosted() {
        // The gcm.n.* keys mark a notification-only push, and its gcm.n.title still becomes the
        // posted title.
        receive("gcm.n.e", "1", "gcm.n.title", "Notice", "gcm.n.body", "Text");
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Notice", title(posted()));
    }

    @Test
    public void aNewTokenIsKept() {
        service.onNewToken("token-1");
        // The token is read straight from the default preferences, the same place
        // FCMRegistrar.setToken writes.
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString(FCMRegistrar.TOKEN_KEY, null));
    }
}
