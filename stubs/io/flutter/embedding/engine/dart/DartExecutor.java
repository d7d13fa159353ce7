// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor. The Flutter module is the host program
// and no Dart code runs here; the executor is the engine's messenger: handlers set on a channel get what the Dart
// side sends, handed in through handleMessageFromDart (so a caller can play the Dart side).
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** No Dart program runs in this stand-in: the entrypoint is not started. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    /** Nothing on the Dart side handles what the app sends, so a waiting caller is told it is not implemented. */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        if (reply != null) reply.notImplemented();
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** A call from the Dart side: the handler set on the channel answers through reply. */
    public void handleMessageFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(call, reply);
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
