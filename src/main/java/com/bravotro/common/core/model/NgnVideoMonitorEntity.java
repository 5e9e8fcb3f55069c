/*
 * Describes one video monitoring device as a mutable bean of mostly string fields covering
 * identity, location, network address, registration and certificate details, and status. Equality
 * and hash use deviceID only, so two records with the same device code count as one device in
 * lists and sets, whatever their other fields hold. isOnline is the only derived value, and it is
 * read from status.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.Objects;

public class NgnVideoMonitorEntity {

    /**
     * Only deviceID takes part in equals and hashCode; id is kept separately and ignored there.
     */
    private String businessGroupID;
    private String deviceID;        //设备编码
    private String name;            //设备名称
    private String manufacturer;    //生产厂家
    private String id;              //ID
    private String address;
    /**
     * Coordinates are text; Double.parseDouble throws NullPointerException on null and
     * NumberFormatException on non-numeric text.
     */
    private String longitude;       //经度
    private String latitude;        //纬度

    private String topDeviceID;
    private int type;
    /**
     * port is kept as a string, unlike type, which is an int that defaults to 0.
     */
    private String port;
    private String model;
    private String ipaddress;
    private String errCode;

    private String registerWay;
    private String certNum;
    private String certifiable;
    private String endTime;
    private String secrecy;

    /**
     * isOnline compares this field with "ON", so null or any other value reads as offline.
     */
    private String status;


    private String civilCode;

    private String parentDirectoryId;

    private String owner;
    private String parentID;
    private String parental;  //是否有子设备
    private String safetyWay;
    private String password;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NgnVideoMonitorEntity that = (NgnVideoMonitorEntity) o;
        // Objects.equals treats two null deviceIDs as equal, so all records without a device code
        // match one another.
        return Objects.equals(deviceID, that.deviceID);
    }

    public String getAddress() {
        return address;
    }

    public String getBusinessGroupID() {
        return businessGroupID;
    }

    public String getCertNum() {
        return certNum;
    }

    public String getCertifiable() {
        return certifiable;
    }

    public String getCivilCode() {
        return civilCode;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getId() {
        return id;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getParentDirectoryId() {
        return parentDirectoryId;
    }

    public String getParentID() {
        return parentID;
    }

    public String getParental() {
        return parental;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getRegisterWay() {
        return registerWay;
    }

    public String getSafetyWay() {
        return safetyWay;
    }

    public String getSecrecy() {
        return secrecy;
    }

    public String getStatus() {
        return status;
    }

    public String getTopDeviceID() {
        return topDeviceID;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // The hash is built from deviceID alone; a null deviceID gives one fixed hash, which
        // agrees with equals on null device codes.
        return Objects.hash(deviceID);
    }

    public boolean isOnline() {
        return NgnStringUtils.equals(status, "ON");
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessGroupID(String businessGroupID) {
        this.businessGroupID = businessGroupID;
    }

    public void setCertNum(String certNum) {
        this.certNum = certNum;
    }

    public void setCertifiable(String certifiable) {
        this.certifiable = certifiable;
    }

    public void setCivilCode(String civilCode) {
        this.civilCode = civilCode;
    }

    /**
     * Changing deviceID changes equality and hash, so this must not be called on a record held in
     * a HashSet or used as a HashMap key.
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setParentDirectoryId(String parentDirectoryId) {
        this.parentDirectoryId = parentDirectoryId;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setParental(String parental) {
        this.parental = parental;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setRegisterWay(String registerWay) {
        this.registerWay = registerWay;
    }

    public void setSafetyWay(String safetyWay) {
        this.safetyWay = safetyWay;
    }

    public void setSecrecy(String secrecy) {
        this.secrecy = secrecy;
    }

    /**
     * Only "ON" makes isOnline true; any other stored value, null included, makes the device read
     * as offline.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopDeviceID(String topDeviceID) {
        this.topDeviceID = topDeviceID;
    }

    public void setType(int type) {
        this.type = type;
    }
}
