package com.bravotro.common.core.utils;

import java.io.File;

/**
 * Result of NgnFileUtil.saveBitmapToFile, delivered on the main thread.
 */
public abstract class SaveBitmapCallback {

    public void onSuccess(File file) {
    }

    public void onFail(Exception e) {
    }
}
