/*
 * Schedules and shows local notifications. addNotification puts a title and content into an intent
 * aimed at AlarmReceiver and wraps it in a broadcast PendingIntent with a random request code. It
 * sets an alarm whose kind depends on the SDK level, then adds that request code to a string set
 * in the "bole" SharedPreferences. When the alarm fires, AlarmReceiver calls showNotification,
 * which posts a notification that opens AppActivity when tapped. clearNotifications reads the
 * stored codes back, rebuilds the matching PendingIntents and cancels each alarm before deleting
 * the set.
 */
package org.cocos2dx.bole.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;

public class BoleNotification {
    /**
     * Name of the SharedPreferences file that holds the alarm request codes; addNotification and
     * clearNotifications must use the same name or the codes cannot be found.
     */
    static String tag = "bole";
    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 1;
    /**
     * Same string as Context.NOTIFICATION_SERVICE, used as the getSystemService key.
     */
    public static final String NOTIFICATION_SERVICE = "notification";
    // Preference that keeps the request codes of the alarms set by addNotification
    static final String ALARMS_KEY = "alarms";
    /**
     * Builds and posts one notification; it returns "success" whenever it finishes, even when the
     * NotificationManager is null and nothing is posted.
     */
    public static String showNotification(Context context, String title, String desc) {
        Intent intent = new Intent(context, AppActivity.class);
        //利用PendingIntent才能在通知栏上实现跳转效果
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        //消息通知栏
        //定义NotificationManager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the id "notification" created here is the one the
        // builder below is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "notification";
            String CHANNEL_ONE_NAME = "NOTIFICATION";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setDescription(CHANNEL_ONE_NAME);
            // Durations in milliseconds, alternating off and on and starting with a wait: wait
            // 100, vibrate 200, wait 300, vibrate 100, wait 200, vibrate 300.
            long[] vibrationPattern = {100, 200, 300, 100, 200, 300};
            notificationChannel.setVibrationPattern(vibrationPattern);
            notificationChannel.setBypassDnd(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the small icon is the "icon_alpha" drawable tinted white; older
            // versions use the plain "icon" drawable. getIdentifier gives 0 when the name is
            // absent.
            int id = context.getResources().getIdentifier("icon_alpha", "drawable", context.getPackageName());
            builder.setSmallIcon(id);
            builder.setColor(context.getResources().getColor(android.R.color.white));
        } else {
            int id = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
            builder.setSmallIcon(id);
        }

        //设置通知点击行为
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // Below Nougat the app icon bitmap is also shown as the large icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int appiconid = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),appiconid)
            );
        }
        builder.setContentTitle(title);
        // BigTextStyle lets a long desc expand in the tray, while setContentText supplies the
        // collapsed one-line text.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        style.bigText(desc);

        builder.setStyle(style).setContentText(desc);

        builder.setWhen(System.currentTimeMillis());

        // Custom sound from the raw resource n2 in this package; from Android O the channel's
        // sound settings take over.
        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2"));

        //发送通知
        if (notificationManager != null) {
            // Every call posts under NOTIFICATION_ID, so a new notification replaces the one
            // already in the tray instead of stacking.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        return "success";
    }

    public static void clearNotifications () {
        Activity context = Cocos2dxHelper.getActivity();
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Only the component must match addNotification's intent; extras are not compared when
        // PendingIntents are matched.
        Intent intent = new Intent(context, AlarmReceiver.class);
        // addNotification keeps each alarm's request code; a PendingIntent matches only with its own.
        SharedPreferences prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        for (String code : prefs.getStringSet(ALARMS_KEY, new HashSet<String>())) {
            // With a stored code such as "12345", getBroadcast with request code 12345 returns a
            // PendingIntent equal to the scheduled one, which is what cancel needs.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(code), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(alarmIntent);
        }
        // The set is removed only after every alarm is cancelled; commit writes synchronously.
        prefs.edit().remove(ALARMS_KEY).commit();
    }
    /**
     * Schedules a notification delaytime seconds from now. It returns "error" if anything throws;
     * otherwise it returns "success", two spaces, then title, content and delay joined, e.g. "Hi",
     * "Go", 60 gives "success  HiGo60".
     */
    public static String addNotification(String title, String content, int delaytime) {
        String ret = "error";
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            Context context = activity.getApplicationContext();

            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("message",content);
            intent.putExtra("title",title);
            // A random request code gives each alarm its own PendingIntent, so FLAG_UPDATE_CURRENT
            // does not overwrite an earlier alarm's extras.
            Random rand = new Random();

            int randomNum = Math.abs(rand.nextInt());
            // Multiplying by 1000L keeps the math in long: a delay of 3,000,000 s is 3,000,000,000
            // ms, which would overflow an int.
            long targetTime = SystemClock.elapsedRealtime() + delaytime * 1000L;
            // AlarmClockInfo and RTC_WAKEUP alarms expect wall-clock time
            long wallClockTime = System.currentTimeMillis() + delaytime * 1000L;
            PendingIntent broadCastIntent = PendingIntent.getBroadcast(context, randomNum, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Nougat and later use setAlarmClock, which fires exactly and wakes the device.
            // Marshmallow uses setExact with RTC_WAKEUP. Older versions use set with
            // ELAPSED_REALTIME, which does not wake the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(wallClockTime, null);
                alarmMgr.setAlarmClock(alarmClockInfo, broadCastIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setExact with RTC_WAKEUP takes wall-clock time.
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, wallClockTime, broadCastIntent);
                } else {
                    alarmMgr.set(AlarmManager.ELAPSED_REALTIME, targetTime, broadCastIntent);
                }
            }

            SharedPreferences prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
            // The set is copied into a new HashSet because the set returned by getStringSet must
            // not be modified in place.
            Set<String> codes = new HashSet<String>(prefs.getStringSet(ALARMS_KEY, new HashSet<String>()));
            codes.add(String.valueOf(randomNum));
            prefs.edit().putStringSet(ALARMS_KEY, codes).commit();

            ret = "success" + "  "+ title + content+delaytime;

        }catch (Exception e) {

        }
        return ret;

    }
}
