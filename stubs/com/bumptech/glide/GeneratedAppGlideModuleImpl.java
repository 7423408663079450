// Stand-in for the class that Glide's annotation processor generates from the app's AppGlideModule (not run here):
// Glide finds it by name, applies the app's module and builds every RequestManager as the app's AppRequestManager.
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.melbebex.jxc.library.glide.DoctorAppGlideModule;

import java.util.Collections;
import java.util.Set;

import app.glide.AppRequestManager;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final DoctorAppGlideModule appGlideModule = new DoctorAppGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }
}
