// Stand-in for Tiny (com.zxy.android:tiny, not served): the sources of one
// compression, turned into a file job by asFile() / batchAsFile().
package com.zxy.tiny.core;

public class CompressEngine {
    private final String[] sources;

    public CompressEngine(String[] sources) {
        this.sources = sources;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(sources.length == 0 ? null : sources[0]);
    }

    public BatchFileCompressEngine batchAsFile() {
        return new BatchFileCompressEngine(sources);
    }
}
