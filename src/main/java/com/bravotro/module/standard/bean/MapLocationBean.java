/*
 * Holds a map point: a name, an address, an id and a Baidu LatLng coordinate. They are exposed
 * both as public fields and through getters and setters.
 */
package com.bravotro.module.standard.bean;

import com.baidu.mapapi.model.LatLng;

public class MapLocationBean {
    /**
     * 对象
     */
    public String blackName;
    /**
     * 地址
     */
    public String address;
    /**
     * id
     */
    public String uId;
    /**
     * 坐标
     */
    public LatLng pt;

    public String getBlackName() {
        return blackName;
    }

    /**
     * The argument is stored into blackName regardless of its parameter name.
     */
    public void setBlackName(String desc) {
        blackName = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public LatLng getPt() {
        return pt;
    }

    public void setPt(LatLng pt) {
        this.pt = pt;
    }

    @Override
    public String toString() {
        // The printed label is LocationGpsBean, so log searches must use that text rather than
        // this class name.
        return "LocationGpsBean{" +
                "blackName='" + blackName + '\'' +
                ", address='" + address + '\'' +
                ", uId='" + uId + '\'' +
                ", pt=" + pt +
                '}';
    }
}
