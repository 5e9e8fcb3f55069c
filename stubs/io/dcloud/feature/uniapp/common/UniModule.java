// Stand-in for the uni-app host SDK (not served): the base of a JS module; the host sets its instance, and onActivityDestroy is the hook it calls when that Activity ends.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityDestroy() {
    }
}
