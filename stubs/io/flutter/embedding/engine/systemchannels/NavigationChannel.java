// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): the system channel
// "flutter/navigation" that tells Dart which route to open.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {
    public final MethodChannel channel;
    private String initialRoute;

    public NavigationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, "flutter/navigation");
    }

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
        channel.invokeMethod("setInitialRoute", initialRoute);
    }

    /** The route last set with setInitialRoute (null: Dart's default "/"). */
    public String getInitialRoute() {
        return initialRoute;
    }

    public void pushRoute(String route) {
        channel.invokeMethod("pushRoute", route);
    }

    public void popRoute() {
        channel.invokeMethod("popRoute", null);
    }
}
