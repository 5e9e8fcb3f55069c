/*
 * Serializable holder of two separate user-entity lists, targets and users, stored by reference
 * with no checks.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.model.NgnUserEntity;

import java.io.Serializable;
import java.util.List;

public class NoticeUserInfo implements Serializable {

    /**
     * With no serialVersionUID declared, the serialized form's version follows the computed
     * default for this class shape.
     */
    private List<NgnUserEntity> targets;

    private List<NgnUserEntity> users;

    public List<NgnUserEntity> getTargets() {
        return targets;
    }

    public List<NgnUserEntity> getUsers() {
        return users;
    }

    public void setTargets(List<NgnUserEntity> targets) {
        this.targets = targets;
    }

    public void setUsers(List<NgnUserEntity> users) {
        this.users = users;
    }
}
