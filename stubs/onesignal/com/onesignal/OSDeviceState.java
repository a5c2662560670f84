/*
 * Stand-in for the OneSignal SDK's device state (see OneSignal.java). There is no push service
 * here, so there is no push token.
 */
package com.onesignal;

public class OSDeviceState {
    private final boolean notificationsEnabled;
    private final String userId;

    OSDeviceState(boolean notificationsEnabled, String userId) {
        this.notificationsEnabled = notificationsEnabled;
        this.userId = userId;
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isSubscribed() {
        return userId != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return null;
    }
}
