// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine. The Flutter module is the host program and
// is not rebuilt: an engine here is its Dart executor (the messenger), its navigation channel and its plugins,
// which the app's own io.flutter.plugins.GeneratedPluginRegistrant registers, found by name as Flutter does.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class FlutterEngine {
    private static final String TAG = "FlutterEngine";

    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "Plugins not registered: no GeneratedPluginRegistrant.registerWith(FlutterEngine)", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
