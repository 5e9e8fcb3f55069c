/*
 * Holds update details for one app version. context and uptext are two names for one text:
 * setContext and setUptext each write both fields, so the last call wins, and only getContext
 * reads the value back.
 */
package com.bravotro.common.core.model;

import java.io.Serializable;

public class NgnVersionInfo implements Serializable {
    /**
     * versioncode stays 0 until set, and the other fields stay null.
     */
    private int versioncode;
    private String context;
    private String uptext;
    private String versionname;
    private String updateurl;

    public String getContext() {
        return context;
    }

    public String getUpdateUrl() {
        return updateurl;
    }

    public int getVersionCode() {
        return versioncode;
    }

    public String getVersionName() {
        return versionname;
    }

    public void setContext(String context) {
        this.context = context;
        this.uptext = context;
    }

    public void setUpdateUrl(String updateurl) {
        this.updateurl = updateurl;
    }

    public void setUptext(String uptext) {
        this.uptext = uptext;
        this.context = uptext;
    }

    public void setVersionCode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setVersionName(String versionname) {
        this.versionname = versionname;
    }
}
