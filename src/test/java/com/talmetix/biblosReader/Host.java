package com.talmetix.biblosReader;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.IContentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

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

    /** Android starts a bound service on request and hands its binder to the connection. */
    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed, so its account services pass the app's same-signature check
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a")};
        ShadowApplication shadow = Shadows.shadowOf(app);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            ComponentName name = new ComponentName(app, info.name);
            IBinder binder = service.onBind(new Intent());
            for (IntentFilter filter : Shadows.shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                Intent intent = new Intent(filter.getAction(0)).setComponent(name);
                for (int i = 0; i < filter.countCategories(); i++) {
                    intent.addCategory(filter.getCategory(i));
                }
                shadow.setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            }
        }
    }

    /**
     * Android's sync manager answers the sync questions that Robolectric's content resolver leaves
     * out (such as isSyncPending) from its state: no sync is pending.
     */
    public static void startSyncManager() {
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                Host.class.getClassLoader(), new Class<?>[]{IContentService.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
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
