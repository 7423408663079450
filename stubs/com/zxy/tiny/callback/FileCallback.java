// Stand-in for Tiny (com.zxy.android:tiny, not served): receives the result
// of a single-file compression.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
