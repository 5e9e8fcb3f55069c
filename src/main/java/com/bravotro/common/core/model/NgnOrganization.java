package com.bravotro.common.core.model;

import java.io.Serializable;

/**
 * An organisation of the contact tree; pid "-1" marks a top-level one.
 */
public class NgnOrganization implements Serializable {

    private static final long serialVersionUID = 3184930211738201458L;

    private String id;
    private String name;
    private String pid;
    private String code;
    private String creater;
    private String createtime;
    private String remarks;

    public NgnOrganization() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
