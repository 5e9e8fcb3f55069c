/*
 * Wraps one mutable selected flag, set at construction and changeable afterwards through
 * setSelect.
 */
package com.bravotro.module.standard.bean;

public class NgnSelectedMode {

    private boolean select = false;

    public NgnSelectedMode(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
