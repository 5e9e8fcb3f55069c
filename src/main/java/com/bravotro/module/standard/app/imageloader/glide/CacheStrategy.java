/*
 * Integer disk-cache codes that GlideImageLoaderStrategy maps to Glide DiskCacheStrategy values.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import com.bravotro.common.core.integration.interf.IKeep;

public interface CacheStrategy extends IKeep {
    int ALL = 0;
    int NONE = 1;
    int RESOURCE = 2;
    int DATA = 3;
    int AUTOMATIC = 4;
}
