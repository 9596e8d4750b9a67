// Stand-in for Helpshift's Core (Helpshift's SDK and service can't be had): install checks the
// credentials and follows the app's activities; Core keeps the user, the name and email and the
// device token, and hands pushes to Support and Campaigns, which count them.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.helpshift.campaigns.Campaigns;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

public class Core {
    private static All apiProvider = null;
    private static Activity currentActivity = null;
    private static HelpshiftUser user = null;
    private static String name = null;
    private static String email = null;
    private static String deviceToken = null;

    public static void init(All provider) {
        // Only stores the provider; nothing reads it here.
        apiProvider = provider;
    }

    public static void install(Application application, String apiKey, String domain, String appId) throws InstallException {
        // Only checks that the three values are non-blank: null or whitespace throws, and anything
        // else is accepted.
        if (isEmpty(apiKey) || isEmpty(domain) || isEmpty(appId)) {
            throw new InstallException("apiKey, domain and appId are required");
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The activity that is showing, or null; known from the first resume after install. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void login(HelpshiftUser helpshiftUser) {
        user = helpshiftUser;
        name = helpshiftUser.getName();
        email = helpshiftUser.getEmail();
    }

    public static void logout() {
        user = null;
        name = null;
        email = null;
    }

    public static HelpshiftUser getUser() {
        return user;
    }

    public static void setNameAndEmail(String userName, String userEmail) {
        name = userName;
        email = userEmail;
    }

    public static String getName() {
        return name;
    }

    public static String getEmail() {
        return email;
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceToken = token;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    /**
     * The payload is ignored and no notification is shown; every push counts once for Support and
     * once for Campaigns.
     */
    public static void handlePush(Context context, Map<String, String> data) {
        Support.notificationReceived();
        Campaigns.messageReceived();
    }

    public static void handlePush(Context context, Bundle data) {
        Support.notificationReceived();
        Campaigns.messageReceived();
    }
}
