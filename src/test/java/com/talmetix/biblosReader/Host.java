package com.talmetix.biblosReader;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The Android host's part that Robolectric leaves out. */
public final class Host {
    /** Android creates the manifest's content providers when the app's process starts. */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Android draws the window on each frame that its views ask for; the frame drawn is returned. */
    public static Bitmap drawFrame(Activity activity) {
        // a frame lays out what changed first
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(frame));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }
}
