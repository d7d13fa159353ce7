// Stand-in (stubs/) for the Java half of the reading/DRM SDK, which RMSDKAndroidBridge initializes before its
// native side. The native side (stubs/rmsdk) needs nothing from it, so it is ready at once.
package com.adobe.rmsdk.android;

import android.content.Context;

public final class RMSDKJavaBridge {
    private RMSDKJavaBridge() {
    }

    public static boolean initialize(Context context) {
        return true;
    }
}
