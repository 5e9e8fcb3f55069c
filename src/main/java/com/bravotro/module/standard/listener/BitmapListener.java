package com.bravotro.module.standard.listener;

import android.graphics.Bitmap;

/**
 * Both callbacks default to no-ops; override only the ones needed.
 */
public abstract class BitmapListener {
    public void onBitmapReady(Bitmap bitmap) {

    }

    public void onComplete() {

    }

}
