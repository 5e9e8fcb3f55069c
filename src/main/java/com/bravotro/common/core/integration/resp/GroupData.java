/*
 * Nested reply shapes filled through setters: DataBean holds the list of groups, and each
 * GroupBean carries only a group id. GroupData itself declares no fields, so the data is reached
 * through its nested types.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.integration.interf.IKeep;

import java.util.List;

/**
 * Reply of im_dispatch_init: the chat groups the user belongs to.
 */
public class GroupData implements IKeep {

    public static class DataBean implements IKeep {
        private List<GroupBean> group;

        public List<GroupBean> getGroup() {
            return group;
        }

        public void setGroup(List<GroupBean> group) {
            this.group = group;
        }
    }

    public static class GroupBean implements IKeep {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
