/*
 * Glide's entry module for the app. It creates one GlideConfiguration and forwards options,
 * component registration and the manifest-parsing choice to it. It excludes no other modules, and
 * it supplies a factory that builds CustomRequestManager instances.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bravotro.module.standard.app.imageloader.glide.CustomRequestManager;
import com.bravotro.module.standard.app.imageloader.glide.GlideConfiguration;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the project's {@link GlideConfiguration}: Glide
 * finds it by name, runs the module, and makes every RequestManager a {@link CustomRequestManager}.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideConfiguration appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new GlideConfiguration();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no discovered library module is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // This constructor reference must match the parameters of RequestManagerFactory.build, so
        // CustomRequestManager needs a constructor with that exact signature.
        return CustomRequestManager::new;
    }
}
