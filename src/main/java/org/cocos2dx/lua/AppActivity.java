/*
 * Each lifecycle override runs the Cocos2dxActivity step first and only then notifies
 * PluginWrapper, so plugins see the engine already resumed, paused or torn down.
 */
package org.cocos2dx.lua;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * The app's start. Hands its resume, pause, destroy and activity results to the plugins through
 * PluginWrapper.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes pass through unchanged, so a plugin can match the code it
        // started with.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
