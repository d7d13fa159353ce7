/*
 * Sets up process-wide services when the Android process starts. MultiDex is installed in
 * attachBaseContext, before onCreate runs. onCreate then sizes the shared task executor and starts
 * the RMSDK bridge through a guard object. It creates the FBReader library and image manager,
 * initialises the dictionary SDK, and fills the temp directory option once the config shadow
 * connects. Last, it pre-warms four Flutter engines, each on its own initial route, and stores
 * them in the engine cache under the public key constants so screens can attach to them later.
 * getInstance returns null until onCreate has assigned the instance.
 */
package com.talmetix.biblosReader.inkbook.reader;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;
import com.talmetix.android.shared.task.TaskExecutor;
import com.talmetix.biblosReader.R;
import com.talmetix.dictsdk.DictSDK;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.config.ConfigShadow;
import org.geometerplus.zlibrary2.ui.android.image.ZLAndroidImageManager;
import org.geometerplus.zlibrary2.ui.android.library.ZLAndroidLibrary;

public class InkReaderApplication extends Application {
    private static final String TAG = InkReaderApplication.class.getSimpleName();
    private static InkReaderApplication instance;
    /**
     * Kept in a static field so the guard stays reachable; its finalizer releases the bridge only
     * if the guard is ever collected.
     */
    private static RMSDKGuard rmsdkGuard;

    /**
     * Set to true as the last step of onCreate; nothing here resets it.
     */
    public static boolean isAppOpened;

    /**
     * Keys under which onCreate caches the pre-warmed engines; callers fetch an engine from
     * FlutterEngineCache with the same string.
     */
    public static final String FLUTTER_LIBRARY_ENGINE = "flutter_library_engine";
    public static final String FLUTTER_OPDS_HOME_ENGINE = "flutter_opds_home_engine";
    public static final String FLUTTER_OPDS_BOOKSTORE_ENGINE = "flutter_opds_bookstore_engine";
    public static final String FLUTTER_OPDS_LIBRARY_ENGINE = "flutter_opds_library_engine";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, not in onCreate, so classes from secondary dex files can be loaded before any
        // application code uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The pool size comes from the task_executor_size integer resource.
        TaskExecutor.initialize(getResources().getInteger(R.integer.task_executor_size));

        // The guard's constructor sets the default configuration and the TLS socket factory, then
        // initializes the bridge.
        rmsdkGuard = new RMSDKGuard(this);

        new ZLAndroidLibrary(this);
        instance = this;
        new ZLAndroidImageManager();

        final ConfigShadow shadow = new ConfigShadow(this);

        DictSDK.init(this, true);

        // The callback runs only once the shadow connects, and changes the option only when it
        // holds an empty string, so a directory already stored is kept.
        shadow.runOnConnect(() -> {
            if ("".equals(Paths.TempDirectoryOption.getValue())) {
                String dir = getExternalCacheDirPath();
                // When the external cache is unavailable, the path falls back to the main book
                // directory plus "/.inkReader".
                if (dir == null) {
                    dir = Paths.mainBookDirectory() + "/.inkReader";
                }
                Paths.TempDirectoryOption.setValue(dir);
            }
        });

        // Instantiate a FlutterEngine.
        FlutterEngine flutterEngine = new FlutterEngine(this);
        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.getNavigationChannel().setInitialRoute("books_library");
        // Each engine's initial route is set before its Dart entrypoint starts, so the Dart side
        // starts on that route.
        flutterEngine.getDartExecutor()
                .executeDartEntrypoint(
                        DartExecutor.DartEntrypoint.createDefault()
                );

        FlutterEngine opdsHome = new FlutterEngine(this);
        opdsHome.getNavigationChannel().setInitialRoute("opds_home");
        opdsHome.getDartExecutor()
                .executeDartEntrypoint(
                        DartExecutor.DartEntrypoint.createDefault()
                );

        FlutterEngine opdsBookstore = new FlutterEngine(this);
        opdsBookstore.getNavigationChannel().setInitialRoute("opds_bookstore");
        opdsBookstore.getDartExecutor()
                .executeDartEntrypoint(
                        DartExecutor.DartEntrypoint.createDefault()
                );

        FlutterEngine opdsLibrary = new FlutterEngine(this);
        opdsLibrary.getNavigationChannel().setInitialRoute("opds_library");
        opdsLibrary.getDartExecutor()
                .executeDartEntrypoint(
                        DartExecutor.DartEntrypoint.createDefault()
                );

// Cache the FlutterEngine to be used later.
        FlutterEngineCache.getInstance().put(FLUTTER_LIBRARY_ENGINE, flutterEngine);
        FlutterEngineCache.getInstance().put(FLUTTER_OPDS_HOME_ENGINE, opdsHome);
        FlutterEngineCache.getInstance().put(FLUTTER_OPDS_BOOKSTORE_ENGINE, opdsBookstore);
        FlutterEngineCache.getInstance().put(FLUTTER_OPDS_LIBRARY_ENGINE, opdsLibrary);

        isAppOpened = true;
    }

    /**
     * Returns the external cache path only if a directory is there after mkdirs; returns null when
     * the external cache is missing or could not be created. The mkdirs result is not used,
     * because mkdirs also returns false when the directory already exists.
     */
    private String getExternalCacheDirPath() {
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            externalCacheDir.mkdirs();
            if (externalCacheDir.exists() && externalCacheDir.isDirectory()) {
                return externalCacheDir.getPath();
            }
        }
        return null;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static InkReaderApplication getInstance() {
        return instance;
    }

    // Initializes the RMSDK bridge on creation and releases it when collected.
    private class RMSDKGuard {
        /**
         * If the TLS socket factory cannot be built, the error is printed and the bridge is still
         * initialized with the existing default factory.
         */
        RMSDKGuard(Context context) {
            RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
            try {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            RMSDKAndroidBridge.initialize(context);
        }

        @Override
        protected void finalize() throws Throwable {
            RMSDKAndroidBridge.release();
            super.finalize();
        }
    }
}
