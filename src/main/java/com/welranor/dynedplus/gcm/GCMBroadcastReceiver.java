package com.welranor.dynedplus.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a push message and hands it to GCMIntentService, keeping the device awake until the
 * service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent, extras included, goes to the service, which reads the "message" extra.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // setComponent changes this intent and returns it, making it explicit for the service.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled, which only matters when it is delivered as an ordered
        // broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
