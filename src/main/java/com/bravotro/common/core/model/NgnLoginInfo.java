/*
 * Bundles a Dispatchinfo and an NgnUserEntity into one serializable object with plain accessors;
 * both stay null until they are set.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.integration.resp.Dispatchinfo;

import java.io.Serializable;

public class NgnLoginInfo implements Serializable {
    /**
     * This serialVersionUID is fixed; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -8315575988302519226L;

    private Dispatchinfo dispatchinfo;
    private NgnUserEntity userinfo;

    public Dispatchinfo getDispatchInfo() {
        return dispatchinfo;
    }

    public NgnUserEntity getUserInfo() {
        return userinfo;
    }

    public void setDispatchInfo(Dispatchinfo dispatchinfo) {
        this.dispatchinfo = dispatchinfo;
    }

    public void setUserInfo(NgnUserEntity userinfo) {
        this.userinfo = userinfo;
    }
}
