/*
 * Wraps one NgnUserEntity fixed at construction, with no setter, and read back through
 * getSelectUser.
 */
package com.bravotro.module.standard.bean;

import com.bravotro.common.core.model.NgnUserEntity;

public class NgnSelectUserEntity {

    private NgnUserEntity user;

    public NgnSelectUserEntity(NgnUserEntity user) {
        this.user = user;
    }

    public NgnUserEntity getSelectUser() {
        return user;
    }
}
