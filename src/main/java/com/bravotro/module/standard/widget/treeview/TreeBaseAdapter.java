/*
 * Adapter behind TreeListView that turns the caller's items into TreeNodes by reading their
 * annotated fields through reflection, then links the nodes by parent id. mAllNodeList holds every
 * linked node in depth-first order with its level. mVisibleNodeList holds those whose every
 * ancestor is expanded, and backs getCount, getItem and getView. Each rebuild and each
 * notifyDataSetChanged recomputes the visible list. Subclasses build rows in getConvertView, and
 * getView adds indentation by depth on top of each view's first-seen left padding. select spreads
 * a state down the subtree within the member limit and reports each change to the list's select
 * listener.
 */
package com.bravotro.module.standard.widget.treeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Builds a tree from a flat list whose items mark their id, parent id and group flag with
 * {@link TreeNodeId}, {@link TreeNodePid} and {@link TreeNodeGroup}. An item whose parent id
 * matches no item is a root. Only roots and the children of expanded nodes are shown; each row is
 * indented by its depth times the indent given to the constructor.
 */
public abstract class TreeBaseAdapter<T> extends BaseAdapter {
    /**
     * Depth-first order: each node is followed by its whole subtree, and roots come in input
     * order.
     */
    protected List<TreeNode> mAllNodeList = new ArrayList<>();
    /**
     * A subset of mAllNodeList in the same order; every list position the view passes in refers to
     * this list.
     */
    protected List<TreeNode> mVisibleNodeList = new ArrayList<>();
    private final int indent;
    private int maxNum;
    /**
     * The left padding each recycled view had when first seen. Without it the indent would be
     * added again on every reuse. Keys are weak, so views that are dropped can be freed.
     */
    private final Map<View, Integer> basePaddings = new WeakHashMap<>();
    /**
     * Filled in by TreeListView whenever the adapter or the select listener is set there.
     */
    TreeListView.OnSelectListener onSelectListener;

    public TreeBaseAdapter(List<T> data, int indentPx) {
        this.indent = indentPx;
        buildNodes(data);
    }

    public abstract View getConvertView(TreeNode node, int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mVisibleNodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id changes whenever nodes above a row open or
        // close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = mVisibleNodeList.get(position);
        View view = getConvertView(node, position, convertView, parent);
        Integer basePadding = basePaddings.get(view);
        if (basePadding == null) {
            basePadding = view.getPaddingLeft();
            basePaddings.put(view, basePadding);
        }
        // For example, base padding 16 px, indent 40 and level 2 give a left padding of 96.
        view.setPadding(basePadding + node.getLevel() * indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    /**
     * Limit on the members (non-group nodes) selected at once; 0 or less means no limit.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Selects or clears the node with this id; a group passes the state on to everything under
     * it. Each node whose state changes is reported to the list's select listener.
     */
    public void select(String id, boolean selected) {
        for (TreeNode node : mAllNodeList) {
            if (equalsId(node.getId(), id)) {
                applySelect(node, selected);
                break;
            }
        }
        notifyDataSetChanged();
    }

    private void applySelect(TreeNode node, boolean selected) {
        if (node.isSelected() != selected) {
            // The limit is checked before each member is selected, and clearing is never blocked.
            // With maxNum 3, two members already selected and a group of four new members, one
            // more is selected and the rest are skipped.
            if (selected && !node.isGroup() && maxNum > 0 && selectedMemberCount() >= maxNum) {
                return;
            }
            node.setSelected(selected);
            if (onSelectListener != null) {
                onSelectListener.onSelect(node, selected);
            }
        }
        // Children are visited even when this node already had the state, so a group pushes its
        // state down to every node under it.
        for (TreeNode child : node.getChildren()) {
            applySelect(child, selected);
        }
    }

    /**
     * Counts over all nodes, shown or hidden, with a full scan on each call.
     */
    private int selectedMemberCount() {
        int count = 0;
        for (TreeNode node : mAllNodeList) {
            if (node.isSelected() && !node.isGroup()) {
                count++;
            }
        }
        return count;
    }

    public void expandAll() {
        for (TreeNode node : mAllNodeList) {
            if (hasChildren(node)) {
                node.setExpanded(true);
            }
        }
        refreshVisible();
    }

    /**
     * Opens a closed node or closes an open one; returns whether it is now expanded. Nodes with
     * nothing under them stay closed.
     */
    boolean expandOrCollapse(int position) {
        // The position is in the visible list, as the ListView reports it.
        TreeNode node = mVisibleNodeList.get(position);
        if (!hasChildren(node)) {
            return false;
        }
        node.setExpanded(!node.isExpanded());
        notifyDataSetChanged();
        return node.isExpanded();
    }

    static boolean hasChildren(TreeNode node) {
        // A group counts as openable even with no children, and a member with children opens too.
        return node.isGroup() || !node.getChildren().isEmpty();
    }

    /**
     * Rebuilds the tree from new data; nodes keep their expand and select state by id.
     */
    public void notifyDataSetChanged(List<T> data) {
        buildNodes(data);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        refreshVisible();
        // The visible list is rebuilt before the base class notifies observers, because they read
        // getCount right away.
        super.notifyDataSetChanged();
    }

    private void buildNodes(List<T> data) {
        // Ids of open and selected nodes are saved before the old tree is replaced, then applied
        // to new nodes by id. A null id is stored like any other, so one open node without an id
        // opens every new node without an id.
        Set<String> expandedIds = new HashSet<>();
        Set<String> selectedIds = new HashSet<>();
        for (TreeNode old : mAllNodeList) {
            if (old.isExpanded()) expandedIds.add(old.getId());
            if (old.isSelected()) selectedIds.add(old.getId());
        }
        Map<String, TreeNode> byId = new LinkedHashMap<>();
        List<TreeNode> nodes = new ArrayList<>();
        if (data != null) {
            for (T item : data) {
                TreeNode node = toNode(item);
                node.setExpanded(expandedIds.contains(node.getId()));
                node.setSelected(selectedIds.contains(node.getId()));
                nodes.add(node);
                // With duplicate ids, the first item is the one that children attach to; later
                // duplicates still become nodes of their own.
                if (node.getId() != null && !byId.containsKey(node.getId())) {
                    byId.put(node.getId(), node);
                }
            }
        }
        List<TreeNode> roots = new ArrayList<>();
        for (TreeNode node : nodes) {
            TreeNode parent = node.getParentId() == null ? null : byId.get(node.getParentId());
            // A null or unknown parent id makes a root, and so does an item naming itself as its
            // parent.
            if (parent == null || parent == node) {
                roots.add(node);
            } else {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        List<TreeNode> ordered = new ArrayList<>(nodes.size());
        Set<TreeNode> seen = new HashSet<>();
        // Only nodes reachable from a root are ordered. Items whose parent ids form a loop, such
        // as A under B and B under A, are never reached and are left out of mAllNodeList.
        for (TreeNode root : roots) {
            addInOrder(root, 0, ordered, seen);
        }
        mAllNodeList = ordered;
        refreshVisible();
    }

    private static void addInOrder(TreeNode node, int level, List<TreeNode> out, Set<TreeNode> seen) {
        if (!seen.add(node)) {
            return;
        }
        // Level is the depth below the root, and a root is 0.
        node.setLevel(level);
        out.add(node);
        for (TreeNode child : node.getChildren()) {
            addInOrder(child, level + 1, out, seen);
        }
    }

    private void refreshVisible() {
        List<TreeNode> visible = new ArrayList<>();
        for (TreeNode node : mAllNodeList) {
            if (isShown(node)) {
                visible.add(node);
            }
        }
        mVisibleNodeList = visible;
    }

    /**
     * Walks every ancestor; a node is shown only when all of them are expanded, so roots are
     * always shown.
     */
    private static boolean isShown(TreeNode node) {
        for (TreeNode p = node.getParent(); p != null; p = p.getParent()) {
            if (!p.isExpanded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Per-class cache of the id, parent id and group fields in that order; annotatedFields is
     * synchronized because it reads and fills this map.
     */
    private static final Map<Class<?>, Field[]> FIELDS = new HashMap<>();

    /**
     * Id and parent id are turned into strings with String.valueOf, so an Integer 5 id matches a
     * "5" parent id. A field that is missing gives a null id or parent id. The group flag is true
     * only when its field holds Boolean.TRUE.
     */
    private static TreeNode toNode(Object item) {
        Field[] fields = annotatedFields(item.getClass());
        try {
            Object id = fields[0] == null ? null : fields[0].get(item);
            Object pid = fields[1] == null ? null : fields[1].get(item);
            boolean group = fields[2] != null && Boolean.TRUE.equals(fields[2].get(item));
            return new TreeNode(id == null ? null : String.valueOf(id), pid == null ? null : String.valueOf(pid), group, item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Field[] annotatedFields(Class<?> type) {
        Field[] found = FIELDS.get(type);
        if (found == null) {
            found = new Field[3];
            // Scans the class first and then each superclass, and the first field found for each
            // annotation wins. A field carrying several of the annotations fills only the first
            // slot, in id, parent id, group order.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int slot = f.isAnnotationPresent(TreeNodeId.class) ? 0
                            : f.isAnnotationPresent(TreeNodePid.class) ? 1
                            : f.isAnnotationPresent(TreeNodeGroup.class) ? 2 : -1;
                    if (slot >= 0 && found[slot] == null) {
                        f.setAccessible(true);
                        found[slot] = f;
                    }
                }
            }
            FIELDS.put(type, found);
        }
        return found;
    }

    private static boolean equalsId(String a, String b) {
        // Two null ids count as equal, so select(null, ...) acts on the first node that has no id.
        return a == null ? b == null : a.equals(b);
    }
}
