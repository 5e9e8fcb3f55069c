package com.bravotro.module.standard.app.base.mvp;

import com.bravotro.common.core.integration.interf.IKeep;

/**
 * @desc MVP接口
 */
public interface IView extends IKeep {
}
