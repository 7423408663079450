package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import load.Key;
import load.Option;
import load.Transformation;

/**
 * Request builder whose chained calls keep returning this type.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * AppRequestManager.as builds every instance through this constructor, which is what keeps the
     * casts in this class from failing.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This follows the same narrowing pattern as the options class. The cast holds only while the
     * parent returns this builder or one of the same class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> p0(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.p0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * This wraps c() under a new name instead of overriding it, so a direct call to c() still
     * returns the parent type.
     */
    public AppRequestBuilder<TranscodeType> withPreset() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * This wraps e() the same way, so calling e() directly still returns the parent type.
     */
    public AppRequestBuilder<TranscodeType> withSecondPreset() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the copy is still an AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(int value) {
        return (AppRequestBuilder<TranscodeType>) super.k(value);
    }

    /**
     * This goes to C0, not to the p0 override above. Both take a listener but reach different
     * parent methods.
     */
    public AppRequestBuilder<TranscodeType> withListener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.C0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * This Object overload takes any model the typed overloads do not match. Java picks the most
     * specific overload at compile time.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String path) {
        return (AppRequestBuilder<TranscodeType>) super.load(path);
    }

    @Override
    public AppRequestBuilder<TranscodeType> T() {
        return (AppRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z(int value) {
        return (AppRequestBuilder<TranscodeType>) super.Z(value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.a0(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <T> AppRequestBuilder<TranscodeType> set(Option<T> option, T value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float multiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(multiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j0(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.j0(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k0(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.k0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> o0(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.o0(flag);
    }
}
