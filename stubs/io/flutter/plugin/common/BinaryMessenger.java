// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter embedding is not served on any
// registry): it carries method calls, not encoded bytes, between the app and the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a call to the Dart side of the channel; reply, when not null, gets its answer. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** The handler gets the calls the Dart side sends on the channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
