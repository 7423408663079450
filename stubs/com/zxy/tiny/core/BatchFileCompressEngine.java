// Stand-in for Tiny (com.zxy.android:tiny, not served): compresses several
// image files; the callback gets the output paths in the order of the sources.
package com.zxy.tiny.core;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileBatchCallback;

public class BatchFileCompressEngine {
    private final String[] sources;
    private Tiny.FileCompressOptions options = new Tiny.BatchFileCompressOptions();

    BatchFileCompressEngine(String[] sources) {
        this.sources = sources == null ? new String[0] : sources;
    }

    public BatchFileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    public void batchCompress(final FileBatchCallback callback) {
        final Tiny.FileCompressOptions opts = options;
        FileCompressor.EXECUTOR.execute(() -> {
            String[] outs = new String[sources.length];
            Throwable error = null;
            try {
                String[] named = opts instanceof Tiny.BatchFileCompressOptions
                        ? ((Tiny.BatchFileCompressOptions) opts).outfiles : null;
                for (int i = 0; i < sources.length; i++) {
                    String outfile = named != null && i < named.length ? named[i] : null;
                    outs[i] = FileCompressor.compress(sources[i], opts, outfile);
                }
            } catch (Throwable t) {
                error = t;
            }
            final Throwable failure = error;
            final String[] result = failure == null ? outs : null;
            if (callback != null) {
                FileCompressor.onMain(() -> callback.callback(failure == null, result, failure));
            }
        });
    }
}
