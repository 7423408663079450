/*
 * Returns Glide's request manager for a context or activity, cast to AppRequestManager; the cast
 * throws ClassCastException unless Glide is configured to create that type.
 */
package app.glide;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideRequestFactory {

    public static AppRequestManager requestsFor(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager requestsFor(FragmentActivity fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }
}
