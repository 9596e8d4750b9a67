// Stand-in for Helpshift's Campaigns (Helpshift's SDK and service can't be had): it keeps the
// user's properties and counts the inbox messages that Core hands it until the inbox is shown.
package com.helpshift.campaigns;

import android.app.Activity;

import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Campaigns {
    private static final Map<String, Object> properties = new HashMap<String, Object>();
    private static int unreadMessages = 0;

    public static void showInbox(Activity activity) {
        // Nothing is drawn: the inbox is only recorded as Support's shown screen, which also tells
        // Support's delegate a session began, and every message counts as read.
        Support.open("inbox", null);
        unreadMessages = 0;
    }

    public static void messageReceived() {
        unreadMessages++;
    }

    public static int getCountOfUnreadMessages() {
        return unreadMessages;
    }

    public static boolean addProperty(String key, String value) {
        return keep(key, value);
    }

    public static boolean addProperty(String key, Integer value) {
        return keep(key, value);
    }

    public static boolean addProperty(String key, Boolean value) {
        return keep(key, value);
    }

    public static boolean addProperty(String key, Date value) {
        return keep(key, value);
    }

    /** Keeps the properties of a supported type and gives back their keys. */
    public static String[] addProperties(HashMap<String, Object> newProperties) {
        List<String> kept = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : newProperties.entrySet()) {
            if (keep(entry.getKey(), entry.getValue())) {
                kept.add(entry.getKey());
            }
        }
        return kept.toArray(new String[0]);
    }

    public static Object getProperty(String key) {
        return properties.get(key);
    }

    private static boolean keep(String key, Object value) {
        boolean supported = value instanceof String || value instanceof Integer
                || value instanceof Boolean || value instanceof Date;
        if (key == null || key.isEmpty() || !supported) {
            return false;
        }
        properties.put(key, value);
        return true;
    }
}
