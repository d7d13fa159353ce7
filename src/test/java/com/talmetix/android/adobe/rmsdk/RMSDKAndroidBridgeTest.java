package com.talmetix.android.adobe.rmsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.talmetix.android.adobe.rmsdk.dpnet.NetProvider;
import com.talmetix.android.adobe.rmsdk.dpres.ResourceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RMSDKAndroidBridgeTest {

    /** as InkReaderApplication's RMSDKGuard: configuration, initialize; then release */
    @Test
    public void initializesWithItsProvidersAndReleasesThem() {
        Context context = RuntimeEnvironment.getApplication();
        RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
        assertTrue(RMSDKAndroidBridge.initialize(context));
        ResourceProvider resources = ResourceProvider.getProvider();
        NetProvider net = NetProvider.getProvider();
        assertTrue(resources.isValid() && net.isValid());

        RMSDKAndroidBridge.release();
        assertFalse(resources.isValid() || net.isValid());
        try {
            RMSDKAndroidBridge.initialize(context);
            fail("release drops the configuration");
        } catch (RuntimeException expected) {
        }
    }
}
