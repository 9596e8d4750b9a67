/*
 * Starts AppActivity and exercises the app end to end without asserting anything. It builds the
 * Admob, Vungle and Helpshift plugins and calls them, fires a local notification's alarm, and
 * delivers a data push. It then prints what was posted and what AdsWrapper logged, for reading.
 */
package org.cocos2dx.lua;

import static android.os.Looper.getMainLooper;
import static org.cocos2dx.plugin.Scripts.logs;
import static org.cocos2dx.plugin.Scripts.params;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.bole.notification.BoleNotification;
import org.cocos2dx.fcm.BoleFirebaseMessagingService;
import org.cocos2dx.plugin.PluginAdmob;
import org.cocos2dx.plugin.PluginHelpshift;
import org.cocos2dx.plugin.PluginVungle;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: launches the app under Robolectric, then does what the game's scripts do through the
 * engine, and prints what comes back. Run it with: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity);

        // plugin-x builds each plugin with the activity and calls its methods by name.
        PluginAdmob admob = new PluginAdmob(activity);
        // Each params value is one argument; & separates several interstitial units inside one,
        // here inter-a and inter-b.
        admob.init(params("admob-app", "video-unit", "inter-a&inter-b"));
        PluginVungle vungle = new PluginVungle(activity);
        // Placements are &-joined, and reward, named again in the last argument, is the one to
        // preload.
        vungle.init(params("vungle-app", "game", "video&reward", "reward"));
        PluginHelpshift helpshift = new PluginHelpshift(activity);
        helpshift.initHelpshift(params("api-key", "support.example.com", "app-id"));
        // Idling runs the plugin setup queued on the main thread, so the calls below come after
        // it.
        shadowOf(getMainLooper()).idle();
        admob.show();
        // Slot indexes start at 0, so 1 picks the second interstitial unit, inter-b.
        admob.showAdsByType(params(1));
        vungle.show("reward");
        helpshift.showConversation(new JSONObject().put("level", 12));
        // Asked asynchronously, the count comes back as -1 here; the real count arrives later as a
        // result.
        System.out.println("helpshift notification count " + helpshift.getNotificationCount(true));

        // A local notification, its alarm fired.
        System.out.println("addNotification: " + BoleNotification.addNotification("Daily bonus", "Your coins are waiting", 60));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Firing the next alarm and idling runs the notification path as if the delay had passed.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        print(activity);

        // A push, as Firebase delivers it.
        Bundle push = new Bundle();
        push.putString("title", "Big win#IMG");
        push.putString("body", "Spin now");
        Robolectric.buildService(BoleFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        print(activity);

        // Prints every result the ad plugins logged under AdsWrapper, from init through the shows
        // above, in order.
        for (String result : logs("AdsWrapper")) {
            System.out.println("AdsWrapper.onAdsResult " + result);
        }
    }

    private static void print(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Prints the channel, title and text of each posted notification; a missing title or text
        // prints as null.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification on channel " + n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
