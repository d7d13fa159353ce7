// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel: a named channel on a BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Calls the method on the Dart side without waiting for an answer. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments), null);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
