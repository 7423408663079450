// Stand-in for Matisse (com.zhihu.android:matisse, not served): the entry of the image
// picker. There is no gallery here: the images to pick are handed in first with handPicks(paths)
// (as a user's choice), and the picker (MatisseActivity) returns those of them that pass the
// selection's types, filters and maximum. obtainPathResult / obtainResult read the result Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

    private static final List<String> handedPicks = new ArrayList<>();

    private final WeakReference<Activity> mContext;
    private final WeakReference<Fragment> mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mContext = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    /** The user's choice for the next picker: file paths of images. */
    public static synchronized void handPicks(List<String> paths) {
        handedPicks.clear();
        handedPicks.addAll(paths);
    }

    /** Takes the handed picks (they serve one picker only). */
    public static synchronized List<String> takeHandedPicks() {
        List<String> picks = new ArrayList<>(handedPicks);
        handedPicks.clear();
        return picks;
    }

    /** The result Intent of a picker that selected these files. */
    public static Intent resultIntent(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new java.io.File(path)));
        }
        return new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(paths))
                .putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return uris == null ? Collections.emptyList() : uris;
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? Collections.emptyList() : paths;
    }

    public static boolean obtainOriginalState(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mContext.get();
    }

    Fragment getFragment() {
        return mFragment.get();
    }
}
