/*
 * Holds one caller item with its string id, parent id and group flag, which are fixed when the
 * node is built. It also carries the mutable expand and select state and the tree links that
 * TreeBaseAdapter fills in while building: parent, children and level. The level and parent
 * setters are package-private, so only code in this package sets them.
 */
package com.bravotro.module.standard.widget.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the tree: the caller's item with the id, parent id and group flag read from its
 * annotated fields, and the expand and select state the adapter keeps.
 */
public class TreeNode {
    private final String id;
    private final String parentId;
    private final boolean group;
    /**
     * The caller's item as given, returned by getSelfData.
     */
    private final Object selfData;
    private boolean expanded;
    private boolean selected;
    /**
     * Depth below the root, set by the adapter on each rebuild; getView uses it for indentation.
     */
    private int level;
    private TreeNode parent;
    /**
     * The live list the adapter appends to while linking nodes; getChildren returns this same
     * list.
     */
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String id, String parentId, boolean group, Object selfData) {
        this.id = id;
        this.parentId = parentId;
        this.group = group;
        this.selfData = selfData;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public Object getSelfData() {
        return selfData;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLevel() {
        return level;
    }

    void setLevel(int level) {
        this.level = level;
    }

    public TreeNode getParent() {
        return parent;
    }

    void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
