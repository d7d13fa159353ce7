package io.flutter.plugins;

import com.talmetix.biblos_auth_plugin.BiblosAuthPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's Flutter plugins. Every FlutterEngine calls registerWith when it is created.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new BiblosAuthPlugin());
    }
}
