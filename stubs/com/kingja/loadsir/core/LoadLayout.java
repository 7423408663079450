// Stand-in for LoadSir (com.kingja.loadsir:loadsir, not served): the FrameLayout that takes the
// target view's place and swaps between the content (success) and the registered Callback pages.
package com.kingja.loadsir.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one page per Callback class in insertion order, with the success view as child 0 and at
 * most one other page as child 1. setupCallback stores a copy of each registered page, so every
 * layout gets its own views. showCallback runs the swap on the main thread and posts it from any
 * other thread. Before a page is added, it is detached from any earlier parent.
 */
public class LoadLayout extends FrameLayout {
    private final Map<Class<? extends Callback>, Callback> callbacks = new LinkedHashMap<>();
    private final Context context;
    private final Callback.OnReloadListener onReloadListener;
    private Class<? extends Callback> preCallback;
    private Class<? extends Callback> curCallback;

    public LoadLayout(Context context) {
        this(context, null);
    }

    public LoadLayout(Context context, Callback.OnReloadListener onReloadListener) {
        super(context);
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    public void setupSuccessLayout(Callback callback) {
        addCallback(callback);
        View successView = callback.getRootView();
        successView.setVisibility(View.INVISIBLE);
        addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        curCallback = SuccessCallback.class;
    }

    public void setupCallback(Callback callback) {
        Callback copy = callback.copy();
        copy.setCallback(null, context, onReloadListener);
        addCallback(copy);
    }

    public void addCallback(Callback callback) {
        callbacks.put(callback.getClass(), callback);
    }

    public Callback getCallback(Class<? extends Callback> callbackClass) {
        return callbacks.get(callbackClass);
    }

    public void showCallback(final Class<? extends Callback> callback) {
        if (!callbacks.containsKey(callback)) {
            throw new IllegalArgumentException(
                    String.format("The Callback (%s) is nonexistent.", callback.getSimpleName()));
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCallbackView(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showCallbackView(callback));
        }
    }

    public Class<? extends Callback> getCurrentCallback() {
        return curCallback;
    }

    private void showCallbackView(Class<? extends Callback> status) {
        if (preCallback != null) {
            if (preCallback == status) {
                return;
            }
            Callback previous = callbacks.get(preCallback);
            if (previous != null) {
                previous.onDetach();
            }
        }
        // Drop the page shown before; the success view (child 0) stays.
        if (getChildCount() > 1) {
            removeViewAt(1);
        }
        SuccessCallback success = (SuccessCallback) callbacks.get(SuccessCallback.class);
        for (Class<? extends Callback> key : callbacks.keySet()) {
            if (key != status) {
                continue;
            }
            if (key == SuccessCallback.class) {
                success.show();
            } else {
                Callback callback = callbacks.get(key);
                success.showWithCallback(callback.getSuccessVisible());
                View rootView = callback.getRootView();
                if (rootView.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) rootView.getParent()).removeView(rootView);
                }
                addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                callback.onAttach(context, rootView);
            }
            preCallback = status;
        }
        curCallback = status;
    }
}
