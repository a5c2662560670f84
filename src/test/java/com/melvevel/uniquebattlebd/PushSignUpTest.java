package com.melvevel.uniquebattlebd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own (surefire reuseForks false), so that nothing else has signed up before. */
@RunWith(RobolectricTestRunner.class)
public class PushSignUpTest {
    @Test
    public void startSignsUpForPush() throws Exception {
        assertNull(OneSignal.getDeviceState());
        AppLauncher.launch();
        OSDeviceState device = OneSignal.getDeviceState();
        assertNotNull(device);
        assertNotNull(device.getUserId());
    }
}
