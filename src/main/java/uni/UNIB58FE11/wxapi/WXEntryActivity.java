/*
 * Declares an activity that adds nothing, inheriting all behavior from its base class.
 */
package uni.UNIB58FE11.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity { }
