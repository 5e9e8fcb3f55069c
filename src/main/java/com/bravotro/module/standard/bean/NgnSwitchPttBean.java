/*
 * Pairs an NgnChannelInfo with an int p. Because the class is Serializable, serializing an
 * instance also requires the NgnChannelInfo it holds to be serializable at runtime.
 */
package com.bravotro.module.standard.bean;

import com.bravotro.common.core.model.NgnChannelInfo;

import java.io.Serializable;

public class NgnSwitchPttBean implements Serializable {
    private int p;
    private NgnChannelInfo info;

    public NgnSwitchPttBean(NgnChannelInfo info, int p) {
        this.info = info;
        this.p = p;
    }

    public NgnChannelInfo getInfo() {
        return info;
    }

    public int getP() {
        return p;
    }

    public void setInfo(NgnChannelInfo info) {
        this.info = info;
    }

    public void setP(int p) {
        this.p = p;
    }
}
