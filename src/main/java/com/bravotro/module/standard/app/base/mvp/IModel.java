/*
 * Model contract with a single method, onDestroy, for teardown.
 */
package com.bravotro.module.standard.app.base.mvp;

import com.bravotro.common.core.integration.interf.IKeep;

public interface IModel extends IKeep {
    void onDestroy();

}
