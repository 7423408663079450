package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import load.Key;
import load.Option;
import load.Transformation;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class AppRequestOptions extends RequestOptions {

    /**
     * Each override here only narrows the return type. The cast holds only while the parent
     * returns this instance or an object of the same class; otherwise it throws
     * ClassCastException.
     */
    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    public AppRequestOptions k(int value) {
        return (AppRequestOptions) super.k(value);
    }

    @Override
    public AppRequestOptions l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions Z(int value) {
        return (AppRequestOptions) super.Z(value);
    }

    @Override
    public AppRequestOptions a0(Drawable drawable) {
        return (AppRequestOptions) super.a0(drawable);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * The type parameter ties the value to the option's type, so a mismatched pair fails to
     * compile.
     */
    @Override
    public <T> AppRequestOptions set(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float multiplier) {
        return (AppRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public AppRequestOptions j0(boolean flag) {
        return (AppRequestOptions) super.j0(flag);
    }

    @Override
    public AppRequestOptions k0(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.k0(transformation);
    }

    @Override
    public AppRequestOptions o0(boolean flag) {
        return (AppRequestOptions) super.o0(flag);
    }

    /**
     * AppRequestManager.y relies on this to copy a plain RequestOptions into an AppRequestOptions,
     * keeping the narrowed chain.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    /**
     * Object.clone keeps the runtime class, so the copy is still an AppRequestOptions and the cast
     * holds.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
