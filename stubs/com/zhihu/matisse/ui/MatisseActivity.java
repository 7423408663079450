// Stand-in for Matisse (com.zhihu.android:matisse, not served): the picker screen. It
// answers at once with the handed picks (Matisse.handPicks) that pass the selection's types,
// filters and maximum: RESULT_OK with them, or RESULT_CANCELED when none is left.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows no gallery, unlike Matisse, and finishes at once. It keeps the handed picks that are
 * existing files of an allowed type, pass every filter and fit maxSelectable.
 */
public class MatisseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectionSpec spec = SelectionSpec.getInstance();
        List<String> picked = new ArrayList<>();
        long id = 0;
        for (String path : Matisse.takeHandedPicks()) {
            if (picked.size() >= spec.maxSelectable) {
                break;
            }
            File file = new File(path);
            MimeType type = MimeType.fromPath(path);
            if (!file.isFile() || type == null || (spec.mimeTypeSet != null && !spec.mimeTypeSet.contains(type))) {
                continue;
            }
            Item item = new Item(++id, type.toString(), file.length(), 0, Uri.fromFile(file));
            boolean accepted = true;
            for (Filter filter : spec.filters) {
                if (filter.filter(this, item) != null) {
                    accepted = false;
                    break;
                }
            }
            if (accepted) {
                picked.add(file.getAbsolutePath());
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, Matisse.resultIntent(picked));
        }
        finish();
    }
}
