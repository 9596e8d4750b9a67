// Stand-in for cocos2d-x's Cocos2dxHelper: only the running activity that Cocos2dxActivity hands in.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
