// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): the Application
// base class of a Flutter app; nothing to load here.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
