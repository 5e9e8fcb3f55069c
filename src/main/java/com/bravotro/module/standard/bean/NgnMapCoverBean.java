/*
 * Pairs a float count with a Baidu map coordinate and a string id. All three are set by the
 * constructor and stay public and mutable.
 */
package com.bravotro.module.standard.bean;

import com.baidu.mapapi.model.LatLng;

public class NgnMapCoverBean {
    public String beanId;
    public float count;
    public LatLng latLng;


    /**
     * The argument order is count, coordinate and then id, which differs from the field order
     * above.
     */
    public NgnMapCoverBean(float count, LatLng latLng, String beanId) {
        this.count = count;
        this.latLng = latLng;
        this.beanId = beanId;
    }

    public String getBeanId() {
        return beanId;
    }

    public float getCount() {
        return count;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
