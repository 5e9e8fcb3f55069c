package com.bravotro.module.standard.listener;

import android.graphics.Bitmap;

/**
 * Every callback defaults to a no-op; override only the ones needed.
 */
public abstract class BitmapListener {
    public void onBitmapReady(Bitmap bitmap) {

    }

    public void onComplete() {

    }

    public void onFailure() {

    }

}
