package com.bravotro.common.core.utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer whose onUpdate always runs on the main thread: observers touch views directly.
 */
public abstract class NgnObserver implements Observer {

    @Override
    public void update(final Observable observable, final Object data) {
        if (NgnThreadTask.isMainThread()) {
            onUpdate(observable, data);
        } else {
            NgnThreadTask.executeOnMainThread(() -> onUpdate(observable, data));
        }
    }

    public abstract void onUpdate(Observable observable, Object data);
}
