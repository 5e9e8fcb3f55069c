package com.bravotro.module.standard.app.imageloader.compression;

import java.io.File;

public interface OnCompressListener {

    /**
     * Called before the compression starts.
     */
    void onStart();

    /**
     * The compressed file, or the original one when it was under the threshold.
     */
    void onSuccess(File file);

    void onError(Throwable e);
}
