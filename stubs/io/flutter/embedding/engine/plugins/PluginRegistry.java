// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry: an engine's plugins.
package io.flutter.embedding.engine.plugins;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /** Attaches the plugin to the engine. */
    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }
}
