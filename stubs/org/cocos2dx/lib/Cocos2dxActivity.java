// Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not rebuilt): it only hands the running
// activity to Cocos2dxHelper when created.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
