package com.bravotro.module.standard.app.imageloader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * @explain 仅仅提供 Glide RequestManager 对象，给 Glide RequestBuilder 或 RequestOptions 使用。
 */

public final class GlideManagerProvider {

    public static CustomRequestManager obtainManager(Context context) {
        // The cast fails with ClassCastException unless Glide is set up to create
        // CustomRequestManager instances.
        return (CustomRequestManager) Glide.with(context);
    }

}
