/*
 * Stand-in for the OneSignal SDK's device state (see OneSignal.java): the user id the device is
 * registered under.
 */
package com.onesignal;

public class OSDeviceState {
    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
