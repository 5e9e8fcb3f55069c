/*
 * A module configures an RdsContext.Builder in applyOptions and appends NgnLifecycle objects to
 * the list passed to injectLifecycle. level returns an int.
 */
package com.bravotro.common.core.integration.interf;

import android.content.Context;

import com.bravotro.common.core.RdsContext;

import java.util.List;

public interface NgnConfigModule extends IKeep {

    void applyOptions(Context context, RdsContext.Builder builder);
    void injectLifecycle(Context context, List<NgnLifecycle> lifecycleList);
    int level();
}
