/*
 * Start and stop hooks, each given a Context, which NgnConfigModule adds through injectLifecycle.
 */
package com.bravotro.common.core.integration.interf;

import android.content.Context;

public interface NgnLifecycle extends IKeep {

    void onStart(Context context);
    void onStop(Context context);
}
