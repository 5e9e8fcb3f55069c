/*
 * Wraps one NgnUserEntity in a public mutable field, set by the constructor and replaceable
 * through the setter.
 */
package com.bravotro.module.standard.bean;

import com.bravotro.common.core.model.NgnUserEntity;

public class NgnMapNearbyDistance {
    public NgnUserEntity data;

    public NgnMapNearbyDistance(NgnUserEntity data) {
        this.data = data;
    }

    public NgnUserEntity getData() {
        return data;
    }

    public void setData(NgnUserEntity data) {
        this.data = data;
    }
}
