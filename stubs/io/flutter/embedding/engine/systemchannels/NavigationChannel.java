// Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.NavigationChannel: keeps the initial route
// the Dart app starts on, and sends route pops to the Dart side.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

public class NavigationChannel {
    private final DartExecutor dartExecutor;
    private String initialRoute = "/";

    public NavigationChannel(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
    }

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public void popRoute() {
        dartExecutor.send("flutter/navigation", new MethodCall("popRoute", null), null);
    }
}
