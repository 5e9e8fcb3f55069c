/*
 * Wraps one mutable selected flag, set at construction and changeable afterwards through
 * setSelect.
 */
package com.bravotro.module.standard.bean;

public class EventUISelect {

    private boolean select = false;

    public EventUISelect(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
