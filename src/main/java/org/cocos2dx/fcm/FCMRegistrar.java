/*
 * Holds one lazily made FCMRegistrar and saves the push token under TOKEN_KEY in the app's default
 * shared preferences, replacing any earlier token.
 */
package org.cocos2dx.fcm;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the push token in the default shared preferences, beside the push data that
 * BoleFirebaseMessagingService keeps there.
 */
public class FCMRegistrar {
    public static final String TOKEN_KEY = "fcm_token";
    private static FCMRegistrar sInstance = null;

    /**
     * Synchronized so that two threads calling at once can't each build their own instance.
     */
    public static synchronized FCMRegistrar getInstance() {
        if (sInstance == null) {
            sInstance = new FCMRegistrar();
        }
        return sInstance;
    }

    public void setToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(TOKEN_KEY, token).commit();
    }
}
