/*
 * Makes the builders this manager hands out AppRequestBuilders and keeps its stored options an
 * AppRequestOptions. The builders are created in as(). The typed as* and load overrides only cast
 * what the parent returns, so those casts hold only while the parent builds through as().
 * setRequestOptions converts any plain options as they come in.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager that hands out {@link AppRequestBuilder}s and wraps
 * options passed in as {@link AppRequestOptions}.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Uses the glide and context fields inherited from RequestManager and passes this manager
        // along, which ties the new builder to it.
        return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) { return (AppRequestBuilder<Drawable>) super.load(resourceId); }

    @Override
    public AppRequestBuilder<Drawable> load(String path) {
        return (AppRequestBuilder<Drawable>) super.load(path);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options that already have the narrowed type are stored directly. Anything else, for
        // example a plain RequestOptions with centerCrop set, is copied by apply onto a fresh
        // AppRequestOptions, so the stored options keep the narrowed chain.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }
}
