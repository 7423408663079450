// Stand-in for Tiny (com.zxy.android:tiny, not served): compresses one
// image file.
package com.zxy.tiny.core;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

public class FileCompressEngine {
    private final String source;
    private Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();

    FileCompressEngine(String source) {
        this.source = source;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    public void compress(final FileCallback callback) {
        final Tiny.FileCompressOptions opts = options;
        FileCompressor.EXECUTOR.execute(() -> {
            String out = null;
            Throwable error = null;
            try {
                out = FileCompressor.compress(source, opts, opts.outfile);
            } catch (Throwable t) {
                error = t;
            }
            final String result = out;
            final Throwable failure = error;
            if (callback != null) {
                FileCompressor.onMain(() -> callback.callback(failure == null, result, failure));
            }
        });
    }
}
