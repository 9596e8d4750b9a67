// Stand-in for Helpshift's Support (Helpshift's SDK and service can't be had): it records the
// screen that would open with its custom metadata and tells the delegate that a session began;
// it keeps the user identifier, the breadcrumbs and the SDK language, counts the pushes that Core
// hands it, and shows the rate-app alert on the app's current activity.
package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Support {

    public interface Delegate {
        void newConversationStarted(String newConversationMessage);
        void userRepliedToConversation(String newMessage);
        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);
        void sessionBegan();
        void sessionEnded();
        void conversationEnded();
        void didReceiveNotification(int newMessagesCount);
        void displayAttachmentFile(File attachmentFile);
        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    }

    private static Delegate delegate = null;
    private static String shownScreen = null;
    private static Object shownMetadata = null;
    private static boolean conversationActive = false;
    private static int notificationCount = 0;
    private static String userIdentifier = null;
    private static String sdkLanguage = null;
    private static final List<String> breadCrumbs = new ArrayList<String>();

    public static void setDelegate(Delegate supportDelegate) {
        delegate = supportDelegate;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        open("conversation", config);
        // A shown conversation stays active for good and clears the unread count; nothing here
        // sets the flag back.
        conversationActive = true;
        notificationCount = 0;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        open("faqs", config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        open("faq section " + sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        open("faq " + publishId, config);
    }

    /** Records the screen and its "hs-custom-metadata"; a null config opens it without any. */
    public static void open(String screen, Map<String, Object> config) {
        // Nothing is drawn; the screen name and the metadata are only recorded. Each open tells
        // the delegate a session began, but no delegate method for a session ending or for
        // conversations is ever called here.
        shownScreen = screen;
        shownMetadata = config == null ? null : config.get("hs-custom-metadata");
        if (delegate != null) {
            delegate.sessionBegan();
        }
    }

    public static String getShownScreen() {
        return shownScreen;
    }

    public static Object getShownMetadata() {
        return shownMetadata;
    }

    public static boolean isConversationActive() {
        return conversationActive;
    }

    public static void notificationReceived() {
        notificationCount++;
        if (delegate != null) {
            delegate.didReceiveNotification(notificationCount);
        }
    }

    public static int getNotificationCount() {
        return notificationCount;
    }

    /** Sends the count to the success handler as a Bundle holding it under "value". */
    public static void getNotificationCount(Handler success, Handler failure) {
        // The count goes to success at once, read from this process; the failure handler is never
        // used.
        Bundle bundle = new Bundle();
        bundle.putInt("value", notificationCount);
        Message message = success.obtainMessage();
        message.obj = bundle;
        success.sendMessage(message);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        breadCrumbs.add(breadCrumb);
    }

    public static void clearBreadCrumbs() {
        breadCrumbs.clear();
    }

    public static List<String> getBreadCrumbs() {
        return breadCrumbs;
    }

    public static void setSDKLanguage(String locale) {
        sdkLanguage = locale;
    }

    public static String getSDKLanguage() {
        return sdkLanguage;
    }

    /**
     * Rate opens the url; feedback, close and back answer their actions. An empty url or no
     * showing activity answers FAIL.
     */
    public static void showAlertToRateApp(final String url, final AlertToRateAppListener listener) {
        final Activity activity = Core.getCurrentActivity();
        if (url == null || url.isEmpty() || activity == null) {
            listener.onAction(AlertToRateAppListener.FAIL);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(url)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        listener.onAction(AlertToRateAppListener.RATE);
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAction(AlertToRateAppListener.FEEDBACK);
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAction(AlertToRateAppListener.CLOSE);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
