/*
 * Stand-in for the OneSignal push SDK, which needs its own servers and Google Play services to
 * register a device. It does the registration's part: once initWithContext and setAppId have been
 * called, the device is subscribed under a random user id that stays for the rest of the process.
 */
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {
    private static Context appContext;
    private static String appId;
    private static String userId;

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static OSDeviceState getDeviceState() {
        if (appContext == null || appId == null) {
            return null;
        }
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
        return new OSDeviceState(userId);
    }
}
