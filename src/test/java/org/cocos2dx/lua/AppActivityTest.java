/*
 * Checks that AppActivity registers itself with Cocos2dxHelper and relays its lifecycle to
 * PluginWrapper listeners. A recording listener is added before the activity is built. An activity
 * result is then delivered, and the activity is paused and destroyed. The recorded order must
 * match the order of those events.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsAndHandsItsEventsToThePlugins() {
        final List<String> heard = new ArrayList<String>();
        // Added before setup so that the first resume is heard too.
        PluginWrapper.addListener(new PluginListener() {
            public void onResume() {
                heard.add("resume");
            }

            public void onPause() {
                heard.add("pause");
            }

            public void onDestroy() {
                heard.add("destroy");
            }

            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                heard.add("result " + requestCode + " " + resultCode);
                return true;
            }
        });
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Building the activity is enough to make it the one Cocos2dxHelper hands out.
        assertSame(activity, Cocos2dxHelper.getActivity());

        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 7);
        // Delivers RESULT_OK for the request started with code 7, which reaches the listener as
        // result 7 followed by the result code.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        controller.pause().destroy();
        assertEquals(Arrays.asList("resume", "result 7 " + Activity.RESULT_OK, "pause", "destroy"), heard);
    }
}
