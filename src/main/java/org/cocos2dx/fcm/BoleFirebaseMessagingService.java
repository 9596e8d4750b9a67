/*
 * Handles Firebase Cloud Messaging messages and token refreshes. onMessageReceived copies the data
 * payload into a Bundle and passes messages whose "origin" is "helpshift" to Helpshift's Core when
 * BoleApplication reports Helpshift is present. Other data messages become a notification, built
 * with the custom layout when the numeric "type" is above zero and with the standard builder
 * otherwise. Data messages that carry "msgType" and "msgData" are also appended to the default
 * SharedPreferences. A notification-only payload is shown only when the data path showed nothing.
 * Both builders read their icons, layout and view ids from manifest meta-data. They post under
 * NOTIFICATION_ID with a tap intent that opens AppActivity and carries the data Bundle as the
 * "push" extra.
 */
package org.cocos2dx.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;

import java.util.Map;

import org.cocos2dx.bole.BoleApplication;
import org.cocos2dx.lua.AppActivity;

public class BoleFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "FCMService";
    /**
     * Marker looked for in the upper-cased title; its presence picks the big-picture style.
     */
    public static final String IMGTAG = "#IMG";
    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Message From: " + remoteMessage.getFrom());
        Log.i(TAG, "Message data Count: " + remoteMessage.getData().size());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Set once the data path has posted a notification, so the notification payload below does
        // not post a second one.
        boolean havesend = false;
        // Copy of the data map passed to AppActivity as the "push" extra; it is empty when the
        // message has no data.
        Bundle pushData = new Bundle();
        for(Map.Entry<String, String> entry : remoteMessage.getData().entrySet()){
            pushData.putString(entry.getKey(), entry.getValue());
        }

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> payloadData = remoteMessage.getData();
            String origin = payloadData.get("origin");
            // The null check runs before equals, so a missing "origin" falls through to the normal
            // notification path.
            if(origin != null && origin.equals("helpshift") && BoleApplication.hasHelpshift())
            {
                Core.handlePush(getApplicationContext(), payloadData);
            }
            else
            {

                // A non-empty link only selects the big-picture style; the picture itself comes
                // from meta-data because URL images are not loaded.
                String linkBigPicture = payloadData.get("link");

                String title = payloadData.get("title");
                String body  = payloadData.get("body");

                String typestr = payloadData.get("type");
                if (typestr != null)
                {
                    Log.d(TAG, "type is existed!");
                    // A non-numeric "type" counts as 0.
                    int type = 0;
                    try {
                        type = Integer.parseInt(typestr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // For example "2" goes to the custom layout, while "0", "-1" or "abc" (read as
                    // 0) go to the standard one.
                    if (type > 0) {
                        showNotificationCustom (this, title, body,linkBigPicture,pushData);
                    }
                    else {
                        showNotification(this, title, body,linkBigPicture,pushData);
                    }
                }
                else {
                    Log.d(TAG, "type is not existed!");
                    showNotification(this, title, body, linkBigPicture, pushData);
                }
                // Set even when title or body is missing; the builders substitute empty strings
                // for null.
                havesend = true;
            }
            String txt_type = payloadData.get("msgType");
            String txt_json = payloadData.get("msgData");
            // Both keys must be present; this runs for Helpshift messages too, since it sits
            // outside that branch.
            if(txt_type != null && txt_json != null) {

                try {
                    //get shared preference
                    Context context = getApplicationContext();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    String old_value = prefs.getString("fcm_type_"+txt_type, "");
                    SharedPreferences.Editor editor = prefs.edit();

                    // The value grows with each message: stored "A" plus new msgData "B" becomes
                    // "A&&B". Nothing here ever removes it.
                    if(old_value.length()> 0)
                    {
                        String final_value = old_value +"&&"+txt_json;
                        editor.putString("fcm_type_" + txt_type, final_value);
                    }
                    else
                    {
                        editor.putString("fcm_type_"+txt_type,txt_json);
                    }
                    // commit writes synchronously, so the data is on disk before the handler
                    // returns.
                    editor.commit();
                    Log.d(TAG, "success set FCM Data");
                } catch (Exception e) {
                    Log.w(TAG, "failed set FCM Data");
                }
            }
        }

        // Null title or body from the notification payload becomes "", and no picture link is
        // passed, so only "#IMG" in the title can pick the picture style.
        if (remoteMessage.getNotification() != null && !havesend) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            RemoteMessage.Notification notif = remoteMessage.getNotification();
            String title = "";
            if(notif.getTitle() != null) {
                title = notif.getTitle();
            }
            else {
                title = "";
            }
            String body = "";
            if(notif.getBody() != null) {
                body = notif.getBody();
            }
            else {
                body = "";
            }

            showNotification(this, title, body,"",pushData);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // The new token goes to the FCMRegistrar singleton together with the application context.
        FCMRegistrar.getInstance().setToken(this.getApplicationContext(), token);

    }

    /**
     * Posts the standard notification. Any exception while building, such as absent meta-data, is
     * printed and swallowed, and the method still returns "success".
     */
    static String showNotification(Context context, String title, String desc, String bigPicturelink, Bundle pushData) {
        if(title == null)
            title = "";
        if(desc == null)
            desc = "";
        if(bigPicturelink == null)
            bigPicturelink = "";

        // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one PendingIntent, whose
        // extras are replaced by the latest pushData.
        Intent intent = new Intent(context, AppActivity.class).setAction(Intent.ACTION_VIEW).putExtra("push",pushData);
        //利用PendingIntent才能在通知栏上实现跳转效果
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {

            //get application info
            ApplicationInfo info = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // Bundle.getInt returns 0 when the meta-data key is absent.
            int ic_stat_ic_notification = info.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            int appiconid = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());

            NotificationCompat.Builder notificationBuilder;
            // Uses the channel "channelId", separate from the "notification" channel that
            // BoleNotification creates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_ID = "channelId";
                String CHANNEL_ONE_NAME = "NOTIFICATION";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setDescription(CHANNEL_ONE_NAME);
                long[] vibrationPattern = {100, 200, 300, 100, 200, 300};
                notificationChannel.setVibrationPattern(vibrationPattern);
                notificationChannel.setBypassDnd(true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ONE_ID);
            }
            else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }

            notificationBuilder
                    .setContentTitle(title)
                    .setContentText(desc)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2"))
                    .setColor(0xffa000)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(ic_stat_ic_notification);

            // Below Nougat the app icon is the large icon, unless the picture branch below
            // overrides it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appiconid));
            }
            // For example "Sale#img" becomes "SALE#IMG" when upper-cased, so it matches, as does
            // any non-empty link.
            if (title.toUpperCase().contains(IMGTAG) || !bigPicturelink.equals("")) {
                Bitmap bitmap = null;

                if(!bigPicturelink.equals("")) {

                    Log.w(TAG, "url image do not supported!!!!!");
                }
                // Since no image is downloaded, bitmap is always null here, and the picture always
                // comes from the resource named by the "defaultbigpicureid" meta-data.
                if(bitmap == null ) {
                    int bigpicureid = info.metaData.getInt("com.google.firebase.messaging.defaultbigpicureid");
                    bitmap = BitmapFactory.decodeResource(context.getResources(), bigpicureid);
                }

                // A null bitmap is only logged; the large icon and big picture are still set with
                // it.
                if(bitmap == null)
                {
                    Log.i(TAG, "bitmap is null");
                }
                else
                {
                    Log.i(TAG, "bitmap is OK");
                }
                // Keeps the text before the first '#': "Sale#IMG" shows "Sale", while
                // "#IMG#Weekend" shows an empty title.
                String left_content = getRealContent(title,true);

                notificationBuilder.setContentTitle(left_content);
                notificationBuilder.setContentText(desc);

                notificationBuilder.setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap));
            } else {
                // Without the picture marker, BigTextStyle lets a long desc expand.
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
            }

            //get notificationManager
            NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
            // build it and send the notification
            manager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "success";
    }

    // #IMG#Title tag (for Big + Image + Txt notification)
    static String getRealContent(String content, boolean bLeft) {

        // Splits at the first '#': bLeft returns the part before it and otherwise the part after
        // it, so "Sale#IMG" gives "Sale" or "IMG". Null or empty input gives "", and a string
        // without '#' is returned whole.
        String ret = "";
        if(content == null || content.equals("")){

        }
        else {
            if (content.indexOf("#") < 0) {
                ret = content;
            } else {
                int pos = content.indexOf("#");
                if (bLeft) {
                    ret = content.substring(0, pos);
                } else {
                    ret = content.substring(pos + 1, content.length());
                }
            }

        }
        return ret;
    }

    /**
     * Posts a notification drawn from a custom RemoteViews layout with a background image, an
     * icon, a title and a text line. Like showNotification it prints any exception and returns
     * "success".
     */
    static String showNotificationCustom(Context context, String title, String desc, String bigPicturelink, Bundle pushData) {
        if(title == null)
            title = "";
        if(desc == null)
            desc = "";

        // Shares request code 0 with showNotification, so both kinds of notification reuse and
        // update one PendingIntent.
        Intent intent = new Intent(context, AppActivity.class).setAction(Intent.ACTION_VIEW).putExtra("push",pushData);
        //利用PendingIntent才能在通知栏上实现跳转效果
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try{
            //get application info
            ApplicationInfo info = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // This reads "notification_icon", not the "default_notification_icon" key that
            // showNotification uses; getInt gives 0 when the key is absent.
            int ic_stat_ic_notification= info.metaData.getInt("com.google.firebase.messaging.notification_icon");

            int defaultImgId = info.metaData.getInt("com.google.firebase.messaging.notification_background");

            // build notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(ic_stat_ic_notification)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2"));
            // check SDK version

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // When sdk version is at least API 16, show the custom layout
                Log.i(TAG, "Show custom notification");
                // The layout resource and the ids of the views inside it all come from meta-data;
                // the RemoteViews setters below address views in that layout by these ids.
                int layoutId = info.metaData.getInt("com.google.firebase.messaging.custom_notification");

                int imageViewid = info.metaData.getInt("com.google.firebase.messaging.backgroundBg");

                int iconViewid = info.metaData.getInt("com.google.firebase.messaging.notificaionicon");

                int Textid = info.metaData.getInt("com.google.firebase.messaging.text1");

                int Text2id = info.metaData.getInt("com.google.firebase.messaging.text2");

                int iconId = info.metaData.getInt("com.google.firebase.messaging.notification_icon");

                RemoteViews notificationView = new RemoteViews(context.getPackageName(), layoutId);
                // The background view shows the "notification_background" drawable and the icon
                // view shows the "notification_icon" drawable.
                notificationView.setImageViewResource(imageViewid, defaultImgId);
                notificationView.setImageViewResource(iconViewid, iconId);
                notificationView.setTextViewText(Textid, title);
                notificationView.setTextViewText(Text2id, desc);

                // setContent replaces the standard layout, so the title and desc appear only
                // through the layout's two text views.
                notificationBuilder = notificationBuilder.setContent(notificationView);
            } else {

                // When sdk version is less than API 16, don't show the custom layout

                notificationBuilder = notificationBuilder.setContentTitle(title)
                        .setContentText(desc)
                        .setSmallIcon(ic_stat_ic_notification);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(desc);
            }

            NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);

            // Uses the same id as the standard notification, so a custom notification and a
            // standard one replace each other.
            manager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "success";
    }
}
