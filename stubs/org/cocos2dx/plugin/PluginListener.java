// Stand-in for plugin-x's PluginListener: the activity events that PluginWrapper hands on.
package org.cocos2dx.plugin;

import android.content.Intent;

public interface PluginListener {
    public void onResume();
    public void onPause();
    public void onDestroy();
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
