package com.bravotro.module.standard.listener;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.module.standard.bean.NgnSelectUserEntity;

//选人监听
public interface UserSelectListener extends IKeep {
    //    选人信息变更
    public void userSelect(NgnSelectUserEntity bean);
}
