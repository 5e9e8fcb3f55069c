/*
 * Extends the base activity with a presenter that is destroyed along with the activity. It also
 * sends the hardware volume keys to the channel audio session before the default key handling
 * runs.
 */
package com.bravotro.module.standard.app.base;

import android.view.KeyEvent;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.app.base.mvp.IPresenter;

public abstract class BaseMvpActivity<P extends IPresenter> extends BaseActivity {

    protected P mPresenter;

    @Override
    public boolean useButterKnife() {
        return true;
    }

    @Override
    public boolean useFragment() {
        return true;
    }

    /**
     * @param turnOff true:小音量 ，false，大音量
     */
    private void adjustVolume(boolean turnOff) {
        // Any exception during the adjustment is logged and swallowed, so the key press is still
        // handled.
        try {
            if (turnOff) {
                // Volume is changed by a step of 3 when a channel AV session exists.
                if (RdsContext.getChannelService().getChannelAvSession() != null) {
                    RdsContext.getChannelService().getChannelAvSession().setVolumeLow(3);
                } else if (NgnDeviceUtil.getAudioManager() != null) {
                    RdsContext.getChannelService().getChannelAvSession().setVolumeLow(2);
                }
            } else {
                if (RdsContext.getChannelService().getChannelAvSession() != null) {
                    RdsContext.getChannelService().getChannelAvSession().setVolumeUp(3);
                } else if (NgnDeviceUtil.getAudioManager() != null) {
                    RdsContext.getChannelService().getChannelAvSession().setVolumeUp(2);
                }
            }
        } catch (Exception e) {
            RdsContext.logger().d("音量调节捕获异常",true);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed after the base teardown and then released.
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDestroy();

        this.mPresenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
           adjustVolume(true);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustVolume(false);
        }
        // The event is always passed on to super, so the system's own volume handling still runs
        // after the session has been adjusted.
        return super.onKeyDown(keyCode, event);
    }
}
