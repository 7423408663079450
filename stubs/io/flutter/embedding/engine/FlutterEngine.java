// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): an engine with its
// messenger (DartExecutor) and navigation channel; there is no Dart VM. Live engines are listed in
// getEngines() so a caller can reach the channels of an engine that an Activity made.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private static final List<FlutterEngine> ENGINES = new ArrayList<>();

    private final Context context;
    private final DartExecutor dartExecutor;
    private final NavigationChannel navigationChannel;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dartExecutor = new DartExecutor();
        this.navigationChannel = new NavigationChannel(dartExecutor);
        synchronized (ENGINES) {
            ENGINES.add(this);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        dartExecutor.detach();
        synchronized (ENGINES) {
            ENGINES.remove(this);
        }
    }

    /** The engines made and not yet destroyed, oldest first. */
    public static List<FlutterEngine> getEngines() {
        synchronized (ENGINES) {
            return new ArrayList<>(ENGINES);
        }
    }
}
