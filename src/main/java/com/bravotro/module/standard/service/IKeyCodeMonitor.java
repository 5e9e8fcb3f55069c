/*
 * Callback pair for key presses and releases, each given the activity that received the key and
 * its key code.
 */
package com.bravotro.module.standard.service;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.module.standard.app.base.BaseActivity;

public interface IKeyCodeMonitor extends IKeep {
    void onKeyDown(final BaseActivity activity, int keyCode);

    void onKeyUp(final BaseActivity activity, int keyCode);
}
