/*
 * Checks whether the dictionary app is installed and trades broadcasts with it to fill a single
 * shared DictView. show sends a search broadcast with the lowercased query and language, then
 * registers a receiver on the application context for the result action. Only the reply that
 * brings the pending count to zero builds a widget, and that widget replaces any previous one. The
 * widget, receiver, context and counter are static and shared by every builder, so init must run
 * first.
 */
package com.talmetix.dictsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

public class DictSDK {

    private static String TAG = DictSDK.class.getSimpleName();

    private static DictView DictWidget = null;

    private static BroadcastReceiver pendingReceiver = null;

    private static Context pendingContext = null;

    private static int pendingRequests = 0;

    public static boolean init(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the flag
            // records which way it went.
            context.getPackageManager().getPackageInfo(DictGlobal.dictPackage, PackageManager.GET_ACTIVITIES);
            DictGlobal.AppExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            DictGlobal.AppExist = false;
        }
        if (DictGlobal.AppExist) {
            showLog("Dictionary application installed");
        } else {
            showLog("Dictionary application not installed. Install Dictionary application first");
        }
        DictGlobal.version = "1.0.1";
        return DictGlobal.AppExist;
    }

    /**
     * Sets the debug flag before delegating so the install-check message is already logged.
     */
    public static boolean init(Context context, boolean debug){
        DictGlobal.debug = debug;
        return init(context);
    }

    static void show(final DictViewBuilder dictViewBuilder) {
        if (DictGlobal.AppExist) {
            // Counts searches sent but not yet answered; each reply decrements it.
            pendingRequests++;
            dictViewBuilder.context.sendBroadcast(new Intent(DictGlobal.searchAction).setPackage(DictGlobal.dictPackage).putExtra("query", dictViewBuilder.searchText.toLowerCase()).putExtra("search_lang", dictViewBuilder.searchLang));
            showLog("Sended request to Dictionary application with query=" + dictViewBuilder.searchText.toLowerCase() + " lang=" + dictViewBuilder.searchLang);
            BroadcastReceiver myReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showLog("Recieved response from Dictionary application with result=" + (intent.getExtras() != null ? intent.getExtras().getString("response") : null));
                    // With two quick searches the count is 2: the first reply drops it to 1 and is
                    // ignored, and the second reaches 0 and is shown, so only the latest search's
                    // result appears.
                    if (--pendingRequests > 0) {
                        return;
                    }
                    if (intent.getExtras() != null) {
                        // Any "response" other than "error" builds the full view; an error builds
                        // the blank view only when an "exception" message is present.
                        if (!intent.getExtras().getString("response").equals("error")) {
                            if (DictWidget != null) {
                                DictWidget.forceRemove();
                                DictWidget = null;
                            }
                            DictWidget = new DictView(dictViewBuilder, intent);
                            showLog("Widget view creating");
                        } else {
                            showLog(intent.getExtras().getString("exception"));
                            if (intent.getExtras().getString("exception") != null) {
                                if (DictWidget != null) {
                                    DictWidget.forceRemove();
                                    DictWidget = null;
                                }
                                DictWidget = new DictView(dictViewBuilder, intent, intent.getExtras().getString("exception"));
                                showLog("Blank widget view creating in language " + intent.getExtras().getString("search_lang"));
                            }
                        }
                    } else {
                        if (DictWidget != null) DictWidget.forceRemove();
                    }
                    // After handling a reply the receiver unregisters itself and clears the
                    // pending fields, so the next show starts with no old receiver.
                    context.unregisterReceiver(this);
                    pendingReceiver = null;
                    pendingContext = null;
                }
            };
            // Unregisters the previous pending receiver first, so only one receiver at a time
            // listens for results.
            if (pendingReceiver != null) {
                pendingContext.unregisterReceiver(pendingReceiver);
            }
            pendingReceiver = myReceiver;
            // The application context is stored because the same context must be used later to
            // unregister.
            pendingContext = dictViewBuilder.context.getApplicationContext();
            pendingContext.registerReceiver(myReceiver, new IntentFilter(DictGlobal.resultAction));
        } else {
            showLog("No dictionary application installed");
        }
    }

    /**
     * Clears only the static reference and detaches no views; forceRemove removes the views before
     * calling this.
     */
    static void removeWidget() {
        if (DictWidget != null) {
            DictWidget = null;
        }
    }

    private static void showLog(String message) {
        if (DictGlobal.debug) {
            Log.e(TAG, message);
        }
    }

    /**
     * Repeats the search using the current widget's builder; with no widget it does nothing.
     */
    static void needUpdate() {
        showLog("Update widget init");
        if (DictWidget != null) {
            show(DictWidget.mBuilder);
        }
    }

    /**
     * Removes whichever widget is current; the builder argument is not read.
     */
    public static void dismiss(DictViewBuilder dictView) {
        if (DictWidget != null) {
            DictWidget.forceRemove();
        }
    }

    public static String getVersion(){
        return DictGlobal.version;
    }
}
