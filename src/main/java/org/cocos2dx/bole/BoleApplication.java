/*
 * Reports at run time whether the Helpshift SDK is present by loading com.helpshift.Core by name;
 * only a missing class counts as absent.
 */
package org.cocos2dx.bole;

import android.app.Application;

/**
 * The application that the manifest names.
 */
public class BoleApplication extends Application {

    /**
     * Whether Helpshift's SDK is in the app, that is, whether its class com.helpshift.Core loads.
     */
    public static boolean hasHelpshift() {
        try {
            Class.forName("com.helpshift.Core");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
