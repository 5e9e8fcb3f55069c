/*
 * Holds one package-private flag, false by default, read through isNeedheld and written through
 * setNeedheld.
 */
package com.bravotro.module.standard.bean;

public class PhoneStateBean {
    /**
     * 进入电话时，是否需要此操作
     */
    boolean needHeld;

    public boolean isNeedheld() {
        return needHeld;
    }

    public void setNeedheld(boolean needHeld) {
        this.needHeld = needHeld;
    }
}
