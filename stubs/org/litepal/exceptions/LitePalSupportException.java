// Stand-in for LitePal (org.litepal.guolindev:core, not served): the unchecked error of the store.
package org.litepal.exceptions;

public class LitePalSupportException extends RuntimeException {
    public LitePalSupportException(String message) {
        super(message);
    }

    public LitePalSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
