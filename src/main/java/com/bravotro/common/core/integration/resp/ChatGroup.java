/*
 * Plain holder of a chat group's id, name and members, where the members arrive as one string in
 * the form the sample below shows.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.integration.interf.IKeep;

public class ChatGroup implements IKeep {
    // 	"groupId":"string",
    // 	"groupName":"string",
// 	"users":"1@rds-call,2@rds-call,999@rds-call"
    private String groupId;
    private String groupName;
    private String users;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUsers() {
        return users;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Stored verbatim: splitting the comma-separated entries is left to callers, and nothing here
     * checks the format.
     */
    public void setUsers(String users) {
        this.users = users;
    }


}
