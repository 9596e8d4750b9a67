/*
 * Receives the broadcast from an alarm that addNotification schedules and shows the intent's
 * "title" and "message" extras through BoleNotification.showNotification.
 */
package org.cocos2dx.bole.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("TTTTT", "get alarm receiver:"+ intent.getExtras().toString());
        if(intent != null){

            String message = intent.getStringExtra("message");
            String title = intent.getStringExtra("title");
            BoleNotification.showNotification (context.getApplicationContext(), title, message);

        }
    }
}
