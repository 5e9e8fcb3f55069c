/*
 * One record for building a tree from flat data. Annotations from the treeview package tag id as
 * the node key, parentId as the parent link and group as the group flag. Name and online status
 * are plain data carried alongside.
 */
package com.bravotro.module.standard.bean;

import com.bravotro.module.standard.widget.treeview.TreeNodeGroup;
import com.bravotro.module.standard.widget.treeview.TreeNodeId;
import com.bravotro.module.standard.widget.treeview.TreeNodePid;

public class OrganizedItemBean {
    @TreeNodeId
    private String id;
    @TreeNodePid
    private String parentId;
    private String name;
    @TreeNodeGroup
    private boolean group;
    private boolean online;


    /**
     * The arguments run id, parent id, group flag, then name; online is not set here and stays
     * false until setOnline is called.
     */
    public OrganizedItemBean(String id, String pid, boolean group, String name) {
        this.id = id;
        this.parentId = pid;
        this.group = group;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isOnline() {
        return online;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
