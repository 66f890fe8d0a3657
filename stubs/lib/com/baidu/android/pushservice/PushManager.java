// Stand-in for the Baidu push service: startWork binds the app at once and sends the result to the app's
// PushMessageReceiver. Its ids are made from the app and the device, so every bind gives the same channel id.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import java.util.UUID;

public final class PushManager {

    private static final SparseArray<CustomPushNotificationBuilder> builders = new SparseArray<>();

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String key) {
        String device = Build.FINGERPRINT + "/" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("error_code", 0)
                .putExtra("app_id", key)
                .putExtra("user_id", id(device))
                .putExtra("channel_id", id(context.getPackageName() + "/" + device))
                .putExtra("request_id", UUID.randomUUID().toString()));
    }

    private static String id(String source) {
        return Long.toString(UUID.nameUUIDFromBytes(source.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }
}
