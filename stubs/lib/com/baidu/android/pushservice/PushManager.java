// Stand-in for the Baidu push service: no push service exists here, so it only keeps what the app gives it.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.SparseArray;

public final class PushManager {

    private static String apiKey;
    private static final SparseArray<CustomPushNotificationBuilder> builders = new SparseArray<>();

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }
}
