// Stand-in for the uni-app host SDK (not served): the activity WeChat calls back to; no sign-in is done here.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public abstract class AbsWXCallbackActivity extends Activity {
}
