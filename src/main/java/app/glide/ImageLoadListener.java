package app.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Told when an ImageLoader request with a listener ends. The screens override the success and
 * failure callbacks under several names; each name passes on to the next, so a listener overrides
 * whichever one it uses:
 * onResourceReady → onLoadSuccess → onLoadSucceeded → onLogoLoaded, and
 * onLoadFailed → onLogoFailed → onLogoLoadFailed.
 * Declared in Java so that an override may take the bitmap and the exception as nullable or not.
 */
public interface ImageLoadListener {

    /** The image arrived; it is also set into the request's view. */
    default void onResourceReady(Bitmap bitmap, boolean isFirstResource) {
        onLoadSuccess(bitmap, isFirstResource);
    }

    default void onLoadSuccess(Bitmap bitmap, boolean isFirstResource) {
        onLoadSucceeded(bitmap, isFirstResource);
    }

    default void onLoadSucceeded(Bitmap bitmap, boolean isFirstResource) {
        onLogoLoaded(bitmap, isFirstResource);
    }

    default void onLogoLoaded(Bitmap bitmap, boolean isFirstResource) {
    }

    /** The image could not be loaded (e is null when Glide gives no cause). */
    default void onLoadFailed(GlideException e, boolean isFirstResource) {
        onLogoFailed(e, isFirstResource);
    }

    default void onLogoFailed(GlideException e, boolean isFirstResource) {
        onLogoLoadFailed(e, isFirstResource);
    }

    default void onLogoLoadFailed(GlideException e, boolean isFirstResource) {
    }
}
