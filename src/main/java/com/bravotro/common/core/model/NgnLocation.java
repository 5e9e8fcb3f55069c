/*
 * Describes one reported position of an account: coordinates, location type, speed, battery,
 * accuracy radius, direction, altitude, timestamps and a running count of reports. The class
 * extends NgnObservableObject, but none of its setters notify observers. Any notification has to
 * be triggered separately by whoever changes the values.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnObservableObject;

public class NgnLocation extends NgnObservableObject {
    private String account;
    private String id;
    private double lat;
    private double lon;
    private int locType;
    private String lastActiveTime;//最后一次激活时间
    private float speed;//速度
    private float battery;//电量
    private float radius;//精度半径
    /**
     * createtime is a long while lastActiveTime is a String, so the two cannot be compared without
     * converting one of them.
     */
    private long createtime;//创建时间
    private float direction;
    /**
     * reportCount starts at 0. It changes only through addReportCount, which adds one, and
     * setmLocationCount, which overwrites it.
     */
    private int reportCount = 0;//上报次数
    private double lAltitude = 0;//海拔

    /**
     * This is a plain increment of an int, so after Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE. Example: a fresh object returns 3 from getReportCount after three calls,
     * and setmLocationCount(10) followed by one call gives 11.
     */
    public void addReportCount() {
        this.reportCount += 1;
    }

    public String getAccount() {
        return account;
    }

    public float getBattery() {
        return battery;
    }

    public long getCreatetime() {
        return createtime;
    }

    public float getDirection() {
        return direction;
    }

    public String getId() {
        return id;
    }

    public double getLAltitude() {
        return lAltitude;
    }

    public String getLastActiveTime() {
        return lastActiveTime;
    }

    public double getLat() {
        return lat;
    }

    public int getLocType() {
        return locType;
    }

    public double getLon() {
        return lon;
    }

    public float getRadius() {
        return radius;
    }

    public int getReportCount() {
        return reportCount;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBattery(float battery) {
        this.battery = battery;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLAltitude(double lAltitude) {
        this.lAltitude = lAltitude;
    }

    public void setLastActiveTime(String lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * This writes the same reportCount field that getReportCount and addReportCount use.
     */
    public void setmLocationCount(int reportCount) {
        this.reportCount = reportCount;
    }
}
