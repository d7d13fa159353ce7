package com.talmetix.android.shared.util;

import android.content.Context;
import android.provider.Settings;

public class ConfigUtil {
    public static final String TAG = ConfigUtil.class.getSimpleName();

    public static String getVendorName(Context context) {
        SystemUtil.LOG(TAG, "getVendorName()");
        String vendorName = "inkBOOK"; // default when the setting is missing or unreadable

        try {
            // If this call throws, vendorName keeps the default assigned above.
            vendorName = Settings.System.getString(context.getContentResolver(), "vendor");
            if (vendorName == null) {
                vendorName = "inkBOOK";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            SystemUtil.LOG(TAG, "getVendorName() result: " + vendorName);
        }

        return vendorName;
    }

    public static final String LIBRARY_MODE_KEY = "library_mode";

    /**
     * This function is used to check library mode
     *
     * @param context context
     */
    public static boolean isLibraryMode(Context context) {
        // Only the value 1 counts as enabled; a missing setting falls back to 0, so false.
        return Settings.System.getInt(context.getContentResolver(), LIBRARY_MODE_KEY, 0) == 1;
    }

    /**
     * This function is used to set library mode
     *
     * @param context   context
     * @param libraryMode library mode
     */
    public static void setLibraryMode(Context context, boolean libraryMode) {
        // Writing Settings.System requires the app to hold WRITE_SETTINGS.
        Settings.System.putInt(context.getContentResolver(), LIBRARY_MODE_KEY, libraryMode ? 1 : 0);
    }
}
