// Stand-in for the uni-app host SDK (not served): the hook a host calls at start-up.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
