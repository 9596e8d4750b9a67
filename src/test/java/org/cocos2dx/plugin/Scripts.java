/*
 * Helps tests drive plugins the way the game's scripts would. params builds the argument object.
 * results and logs read the Android log back only after draining the Robolectric main looper, so
 * callbacks posted there have already run.
 */
package org.cocos2dx.plugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game's scripts do through plugin-x: arguments packed as "Param1", "Param2", …, and the
 * results that come back through AdsWrapper.onAdsResult.
 */
public class Scripts {

    /**
     * params("id", 3) gives {"Param1":"id","Param2":3}, and no values give an empty object.
     */
    public static JSONObject params(Object... values) throws JSONException {
        JSONObject info = new JSONObject();
        for (int i = 0; i < values.length; i++) {
            info.put("Param" + (i + 1), values[i]);
        }
        return info;
    }

    /** Runs what is queued on the main looper, then gives this plugin's results as "code text". */
    public static List<String> results(InterfaceAds plugin) {
        shadowOf(getMainLooper()).idle();
        List<String> results = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsWrapper")) {
            // Matches on the plugin's toString plus a space and cuts that prefix off: for a plugin
            // printing as P, "P 0 loaded" gives "0 loaded".
            if (item.msg.startsWith(plugin + " ")) {
                results.add(item.msg.substring(plugin.toString().length() + 1).trim());
            }
        }
        return results;
    }

    /** The messages logged under a tag, the main looper run first. */
    public static List<String> logs(String tag) {
        shadowOf(getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
