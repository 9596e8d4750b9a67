/*
 * Drives BoleNotification under Robolectric. Each test first starts AppActivity, then schedules
 * local notifications and inspects the shadow AlarmManager and NotificationManager.
 * addNotification answers with a status string and sets an alarm the given number of seconds
 * ahead. The alarm's firing posts the notification, and clearNotifications cancels every pending
 * alarm.
 */
package org.cocos2dx.bole.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BoleNotificationTest {
    private Context app;
    private ShadowAlarmManager alarms;

    @Before
    public void startApp() {
        // Starting the activity is what lets addNotification succeed; the error test undoes it
        // with Cocos2dxHelper.init(null).
        Robolectric.buildActivity(AppActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void addNotificationSchedulesAnAlarm() {
        long before = System.currentTimeMillis();
        assertEquals("success  HiGo60", BoleNotification.addNotification("Hi", "Go", 60));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The 60 seconds become 60000 ms added to the clock at call time, so the trigger must fall
        // between before + 60000 and the clock after the call + 60000.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
    }

    @Test
    public void addNotificationWithoutTheActivityIsAnError() {
        Cocos2dxHelper.init(null);
        assertEquals("error", BoleNotification.addNotification("Hi", "Go", 60));
    }

    @Test
    public void theAlarmPostsTheNotification() {
        BoleNotification.addNotification("Daily bonus", "Come back", 5);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper runs whatever the fired alarm queued, before the notification is
        // read.
        shadowOf(getMainLooper()).idle();

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Daily bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("notification", posted.getChannelId());
        assertEquals(R.drawable.icon_alpha, posted.getSmallIcon().getResId());
        assertEquals(AppActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void clearNotificationsCancelsEveryAlarm() {
        BoleNotification.addNotification("a", "1", 60);
        BoleNotification.addNotification("b", "2", 120);
        // Two adds with different delays must give two separate alarms, not one replacing the
        // other.
        assertEquals(2, alarms.getScheduledAlarms().size());
        BoleNotification.clearNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
