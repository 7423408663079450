// Stand-in for the Flutter tool's generated plugin registrant (io.flutter.plugins, normally
// generated into the app from the Dart module's plugins): this build has no Flutter plugins.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        // no plugins
    }
}
