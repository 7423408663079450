// Stand-in for Tiny (com.zxy.android:tiny, not served): receives the result
// of a batch compression: success, the output files (in the order of the sources), the error.
package com.zxy.tiny.callback;

public interface FileBatchCallback {
    void callback(boolean isSuccess, String[] outfile, Throwable t);
}
