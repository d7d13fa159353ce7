/*
 * Loads the native rmsdk library and keeps one process-wide bridge whose setup must follow a
 * configuration call. Callers first set a default configuration, then call initialize, which
 * creates the instance (running native creation) and, once the platform bridge initializes, sets
 * native verbosity, version info, locale, native initialization and the resource and network
 * providers. Version info comes from a bundled certificate asset, or from build values if that
 * fails. release tears down the providers and native side and clears both static fields, so the
 * sequence must start again with setDefaultConfiguration.
 */
package com.talmetix.android.adobe.rmsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import com.adobe.rmsdk.android.RMSDKJavaBridge;
import com.talmetix.android.adobe.rmsdk.dp.dp;
import com.talmetix.android.adobe.rmsdk.dpnet.NetProvider;
import com.talmetix.android.adobe.rmsdk.dpres.ResourceProvider;
import com.talmetix.android.shared.io.CharStreams;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

/**
 * bridge to native RMSDK API
 */
public class RMSDKAndroidBridge {

    /**
     * Log identifier
     */
    public static final String TAG = RMSDKAndroidBridge.class.getSimpleName();
    /**
     * Must be set before initialize; initializeInner throws RuntimeException while it is null.
     */
    private static RMSDKConfiguration _configuration = null;
    private static RMSDKAndroidBridge _instance = null;
    private boolean _is_initialized = false;

    /**
     * Load required native library
     */
    static {
        // Runs once when the class is first loaded, before any native method here can be called; a
        // missing library throws UnsatisfiedLinkError.
        System.loadLibrary("rmsdk");
    }

    private RMSDKAndroidBridge() {
        nativeCreate();
    }

    private boolean initializeInner(Context context) {
        if (_configuration == null) {
            throw new RuntimeException("There's no default configuration");
        }

        // A repeated initialize after success returns true without touching native state again.
        if (_is_initialized) {
            return true;
        }

        // enable WebView contents debugging for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        }

        // If the platform bridge fails, nothing else runs and _is_initialized stays false, so a
        // later initialize call retries the whole setup.
        if (RMSDKJavaBridge.initialize(context.getApplicationContext())) {
            // BuildConfig.DEBUG is read reflectively; when the class or field is missing the value
            // is null, so verbose logging is off.
            nativeSetVerbose(Boolean.TRUE.equals(getBuildConfigValue(context, "DEBUG")));
            try {
                // Any failure reading or parsing the certificate asset, including a missing key,
                // falls to the catch branch; there a missing BuildConfig value is concatenated as
                // the text "null".
                ReaderClientCert cert = new ReaderClientCert(context);
                dp.setVersionInfo("product", cert.productname);
                dp.setVersionInfo("clientVersion", cert.appid + " " + cert.productversion);
            } catch (Exception e) {
                dp.setVersionInfo("product", Build.PRODUCT);
                dp.setVersionInfo("clientVersion", getBuildConfigValue(context, "APPLICATION_ID") + " " + getBuildConfigValue(context, "VERSION_NAME"));
                e.printStackTrace();
            }
            // Only the lowercased language code is sent, e.g. "en" for an English locale, without
            // any country part.
            dp.setVersionInfo("clientLocale", Locale.getDefault().getLanguage().toLowerCase());
            nativeInitialize();
            ResourceProvider.setProvider(new ResourceProvider(context));
            NetProvider.setProvider(new NetProvider(context));
            _is_initialized = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the default configuration
     *
     * @param configuration RMSDKConfiguration
     */
    public static void setDefaultConfiguration(RMSDKConfiguration configuration) {
        _configuration = configuration;
    }

    /**
     * Initializes the RMSDK Native bridge
     *
     * @param context an Android application context
     * @return true if the application was successfully initialized, otherwise false
     */
    public static boolean initialize(Context context) {
        // The instance is created before the configuration check, so nativeCreate has already run
        // even when initializeInner then throws.
        if (_instance == null) {
            _instance = new RMSDKAndroidBridge();
        }
        return _instance.initializeInner(context);
    }

    /**
     * Release RMSDK Native Interface
     */
    public static void release() {
        ResourceProvider provider = ResourceProvider.getProvider();
        if (provider != null) {
            provider.release();
        }
        NetProvider netProvider = NetProvider.getProvider();
        if (netProvider != null) {
            netProvider.release();
        }
        nativeRelease();
        // With both fields cleared, the next initialize builds a new instance and needs
        // setDefaultConfiguration to have been called again.
        _configuration = null;
        _instance = null;
    }

    private static native void nativeInitialize();

    private static native void nativeSetVerbose(boolean isDebug);

    private static native void nativeRelease();

    private native void nativeCreate();

    /**
     * Loads "<package name>.BuildConfig" by reflection and reads a static field; each lookup
     * failure prints its stack trace and yields null.
     */
    private static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class ReaderClientCert {
        String appid;
        String productname;
        String productversion;

        ReaderClientCert(Context context) throws Exception {
            // The asset is read whole as UTF-8 and parsed as one JSON object; getString throws
            // JSONException on a missing key, which the caller catches.
            InputStreamReader reader = new InputStreamReader(context.getResources().getAssets()
                    .open("ReaderClientCert.sig"), "UTF-8");
            JSONObject json = new JSONObject(CharStreams.toString(reader));
            reader.close();
            appid = json.getString("appid");
            productname = json.getString("productname");
            productversion = json.getString("productversion");
        }
    }
}
