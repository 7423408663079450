// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): an Activity that
// hosts a Flutter screen. It takes the cached engine named in its Intent (withCachedEngine) or makes
// its own (route from the "route" extra), calls configureFlutterEngine(engine) in onCreate so the
// subclass can set up its channels, and shows a plain placeholder view naming the route (there is
// no Dart UI here). An engine it made is destroyed with it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    public static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";
    public static final String EXTRA_INITIAL_ROUTE = "route";

    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    public static Intent createDefaultIntent(Context launchContext) {
        return withNewEngine().build(launchContext);
    }

    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(FlutterActivity.class);
    }

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(FlutterActivity.class, cachedEngineId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedEngineId = getCachedEngineId();
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the "
                        + "FlutterEngineCache: '" + cachedEngineId + "'");
            }
            ownsEngine = getIntent().getBooleanExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, false);
        } else {
            flutterEngine = provideFlutterEngine(this);
            if (flutterEngine == null) {
                flutterEngine = new FlutterEngine(this);
                ownsEngine = true;
            }
        }
        // The real FlutterActivity's default configureFlutterEngine registers the app's generated
        // plugins; this stub's is empty, so only the channels a subclass sets up exist.
        configureFlutterEngine(flutterEngine);
        setContentView(createFlutterView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        DartExecutor executor = flutterEngine.getDartExecutor();
        if (!executor.isExecutingDart()) {
            String route = getInitialRoute();
            if (route != null) {
                flutterEngine.getNavigationChannel().setInitialRoute(route);
            }
            executor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
    }

    /** The placeholder shown in place of the Dart UI: the route the engine was opened on. */
    protected View createFlutterView() {
        // The real activity renders the Dart UI in a FlutterView; this stub shows only a TextView
        // naming the route.
        FrameLayout root = new FrameLayout(this);
        TextView label = new TextView(this);
        String route = flutterEngine.getNavigationChannel().getInitialRoute();
        if (route == null) {
            route = getInitialRoute();
        }
        label.setText("Flutter: " + (route == null ? "/" : route));
        label.setGravity(Gravity.CENTER);
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Override to hand in an engine of your own; null makes a new one. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /** Called in onCreate with the engine, before the screen shows: register channels here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public String getCachedEngineId() {
        return getIntent() == null ? null : getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
    }

    public String getInitialRoute() {
        return getIntent() == null ? null : getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
    }

    public boolean shouldDestroyEngineWithHost() {
        return ownsEngine;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The real activity forwards results to the plugins attached to its engine; this stub only
        // calls super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The real activity hands permission answers to the engine's plugins; here they stop at
        // super.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // The real activity also reports the resumed state to the engine's lifecycle channel; this
        // stub does not.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null && shouldDestroyEngineWithHost()) {
            cleanUpFlutterEngine(flutterEngine);
            flutterEngine.destroy();
        }
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private String initialRoute = "/";

        protected NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_INITIAL_ROUTE, initialRoute)
                    .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, true);
        }
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;
        private boolean destroyEngineWithActivity = false;

        protected CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroyEngineWithActivity) {
            this.destroyEngineWithActivity = destroyEngineWithActivity;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId)
                    .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity);
        }
    }
}
