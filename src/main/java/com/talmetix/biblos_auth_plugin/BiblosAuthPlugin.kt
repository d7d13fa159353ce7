/*
 * Connects a Flutter method channel named "biblos_auth_plugin" to InkBookAccountBridge account,
 * token and sync calls, and to an app-bar visibility callback. Attaching creates the channel and
 * the bridge and registers a lifecycle listener that tracks the last started activity.
 * onMethodCall dispatches by method name, and detaching undoes this setup. The companion keeps the
 * channel and callback in static fields, so native code can set the callback or call canGoBack
 * without holding a plugin instance.
 */
package com.talmetix.biblos_auth_plugin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class BiblosAuthPlugin : FlutterPlugin, MethodCallHandler {

    /**
     * Passed to addAccount and logout. It is null before any activity starts and after detach, and
     * it is not cleared when that activity stops or is destroyed.
     */
    private var currentActivity: Activity? = null

    private val activityListener = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        // Only onActivityStarted changes state; the other callbacks are required by the interface
        // and do nothing.
        override fun onActivityStarted(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}

    }

    /**
     * Set in onAttachedToEngine; a method call arriving before attach would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountBridge: InkBookAccountBridge

    /**
     * Kept per instance so that detach can tell whether the shared static channel still belongs to
     * this instance.
     */
    private var ownChannel: MethodChannel? = null

    companion object {
        /**
         * The default no-op means hide and show calls are answered even when no callback is
         * registered.
         */
        private var appBarCallback: (Boolean) -> Unit = {}

        private var methodChannel: MethodChannel? = null

        /**
         * Sends the request to Dart without waiting for an answer, so the return value is always
         * false.
         */
        fun canGoBack(): Boolean {
            methodChannel?.invokeMethod(CAN_GO_BACK_METHOD, null)

            return false
        }

        fun setOnActionBarActionCallback(callback: (Boolean) -> Unit) {
            appBarCallback = callback
        }

        fun disposeOnActionBarActionCallback() {
            appBarCallback = {}
        }

        /**
         * These strings must match the method names the Dart side sends over the channel.
         */
        const val HIDE_APPBAR_METHOD = "hide_appbar_method"
        const val SHOW_APPBAR_METHOD = "show_appbar_method"
        const val CAN_GO_BACK_METHOD = "can_go_back_method"
        const val GET_TOKEN = "get_token_method"
        const val INVALIDATE_TOKEN_METHOD = "invalidate_token_method"
        const val INVALIDATE_TOKEN_METHOD_ARGUMENT = "invalidate_token_method_argument"
        const val ADD_ACCOUNT = "add_account_method"
        const val LOGOUT_METHOD = "logout_method"
        const val GET_ACCOUNT = "get_account_method"
        const val SET_SYNC_METHOD = "set_sync_method"
        const val SET_SYNC_METHOD_ARGUMENT = "set_sync_method_argument"
        const val IS_SYNC_ENABLED_METHOD = "sync_enabled_method"
        const val SYNC_NOW_METHOD = "sync_method"

    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "biblos_auth_plugin")
        channel.setMethodCallHandler(this)
        // The last plugin attached overwrites the shared static channel.
        methodChannel = channel
        ownChannel = channel

        accountBridge = InkBookAccountBridge(flutterPluginBinding.applicationContext)

        (flutterPluginBinding.applicationContext as Application).apply {
            registerActivityLifecycleCallbacks(activityListener)
        }
    }

    /**
     * Each matched branch replies and returns; any other name falls through to notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            HIDE_APPBAR_METHOD -> {
                appBarCallback(false)
                result.success(null)
                return
            }

            SHOW_APPBAR_METHOD -> {
                appBarCallback(true)
                result.success(null)
                return
            }

            // Dart receives an empty success here; the native side initiates this exchange through
            // the companion's canGoBack.
            CAN_GO_BACK_METHOD -> {
                result.success(null)
                return
            }

            GET_TOKEN -> {
                // The bridge is handed the Result and is responsible for replying itself, possibly
                // later.
                accountBridge.getToken(result)
                return
            }

            INVALIDATE_TOKEN_METHOD -> {
                // A missing argument makes !! throw a NullPointerException inside the handler
                // instead of sending an error reply.
                val arg: String = call.argument(INVALIDATE_TOKEN_METHOD_ARGUMENT)!!

                accountBridge.invalidateToken(arg)
                result.success(null)
                return
            }

            ADD_ACCOUNT -> {
                // currentActivity may still be null here, and the bridge replies through result.
                accountBridge.addAccount(currentActivity, result)

                return
            }

            LOGOUT_METHOD -> {
                accountBridge.logout(currentActivity, result)

                return
            }

            GET_ACCOUNT -> {
                val account = accountBridge.getAccount()

                if (account != null) {
                    result.success(account)
                } else {
                    // NO_ACCOUNT_ERROR is a triple used as error code, message and details.
                    result.error(
                        InkBookAccountBridge.NO_ACCOUNT_ERROR.first,
                        InkBookAccountBridge.NO_ACCOUNT_ERROR.second,
                        InkBookAccountBridge.NO_ACCOUNT_ERROR.third
                    )
                }

                return
            }

            SET_SYNC_METHOD -> {
                val value = call.argument<Boolean>(SET_SYNC_METHOD_ARGUMENT)!!
                accountBridge.setSyncEnabled(value)
                result.success(null)

                return
            }

            IS_SYNC_ENABLED_METHOD -> {
                result.success(accountBridge.isSyncEnabled())

                return
            }

            SYNC_NOW_METHOD -> {
                accountBridge.sync()
                result.success(null)

                return
            }
        }

        result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        currentActivity = null

        ownChannel?.setMethodCallHandler(null)
        // The identity check leaves a channel set by another, later-attached instance untouched.
        if (methodChannel === ownChannel) methodChannel = null
        ownChannel = null

        (binding.applicationContext as Application).apply {
            // The same listener object must be passed for unregistration to match the earlier
            // registration.
            unregisterActivityLifecycleCallbacks(activityListener)
        }
    }
}
