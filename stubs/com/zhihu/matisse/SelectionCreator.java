// Stand-in for Matisse (com.zhihu.android:matisse, not served): the settings of one
// selection; forResult opens the picker (MatisseActivity) for a result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * Only the types, maxSelectable and filters take effect here, since the stub picker reads nothing
 * else. Capture, engine, grid, orientation and scale settings are stored and ignored, whereas real
 * Matisse applies them in its gallery.
 */
public final class SelectionCreator {
    private final Matisse matisse;
    private final SelectionSpec spec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        spec = SelectionSpec.getCleanInstance();
        spec.mimeTypeSet = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) { spec.countable = countable; return this; }
    public SelectionCreator capture(boolean enable) { spec.capture = enable; return this; }
    public SelectionCreator captureStrategy(CaptureStrategy strategy) { spec.captureStrategy = strategy; return this; }
    public SelectionCreator gridExpectedSize(int size) { spec.gridExpectedSize = size; return this; }
    public SelectionCreator restrictOrientation(int orientation) { spec.orientation = orientation; return this; }
    public SelectionCreator thumbnailScale(float scale) { spec.thumbnailScale = scale; return this; }
    public SelectionCreator imageEngine(ImageEngine engine) { spec.imageEngine = engine; return this; }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        spec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null");
        }
        spec.filters.add(filter);
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MatisseActivity.class);
        Fragment fragment = matisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
