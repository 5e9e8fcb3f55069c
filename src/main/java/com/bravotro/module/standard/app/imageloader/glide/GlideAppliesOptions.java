/*
 * Hooks for adjusting Glide's GlideBuilder during setup and for registering components in its
 * Registry, both receiving the Context.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bravotro.common.core.integration.interf.IKeep;

public interface GlideAppliesOptions  extends IKeep {

    void applyGlideOptions(Context context, GlideBuilder builder);

    void registerComponents(Context context, Glide glide, Registry registry);

}
