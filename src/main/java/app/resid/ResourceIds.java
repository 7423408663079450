/*
 * Declares two int constants, layoutId and iconId, for callers to use by name.
 */
package app.resid;

/**
 * View resource IDs.
 */
public final class ResourceIds {

    public static final int layoutId = 2131231342;
    public static final int iconId    = 2131231999;
}
