/*
 * ListView bound to a TreeBaseAdapter whose own click and long-click listeners route each tap by
 * the kind of node. A tap on a node that can have children opens or closes it through the adapter,
 * and only an opening is reported to the expand listener. Other taps go to the child click
 * listener with their TreeNode. The select listener is kept here and copied into the adapter
 * whenever the adapter or the listener is set, so the two can be set in either order.
 */
package com.bravotro.module.standard.widget.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of a {@link TreeBaseAdapter}: a tap on a group opens or closes it, a tap on a member goes
 * to the child click listener, a long press to the long click listener.
 */
public class TreeListView extends ListView {
    private TreeBaseAdapter<?> treeAdapter;
    private OnExpandListener onExpandListener;
    private OnSelectListener onSelectListener;
    private OnChildItemClickListener onChildItemClickListener;
    private OnChildLongClickListener onChildLongClickListener;

    public TreeListView(Context context) {
        this(context, null);
    }

    public TreeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public TreeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Routing depends on these two listeners; calling setOnItemClickListener or
        // setOnItemLongClickListener from outside replaces them.
        setOnItemClickListener(this::onNodeClick);
        setOnItemLongClickListener(this::onNodeLongClick);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type clears treeAdapter, after which taps and long presses are
        // ignored.
        treeAdapter = adapter instanceof TreeBaseAdapter ? (TreeBaseAdapter<?>) adapter : null;
        if (treeAdapter != null) {
            treeAdapter.onSelectListener = onSelectListener;
        }
        super.setAdapter(adapter);
    }

    private void onNodeClick(AdapterView<?> parent, View view, int position, long id) {
        if (treeAdapter == null) {
            return;
        }
        TreeNode node = (TreeNode) treeAdapter.getItem(position);
        if (TreeBaseAdapter.hasChildren(node)) {
            // expandOrCollapse returns true only when the node ends up open, so a collapse does
            // not reach the expand listener.
            if (treeAdapter.expandOrCollapse(position) && onExpandListener != null) {
                onExpandListener.onExpand(node);
            }
        } else if (onChildItemClickListener != null) {
            onChildItemClickListener.onChildItemClick(parent, view, position, node);
        }
    }

    /**
     * Returns false, leaving the press unhandled, when there is no tree adapter or listener.
     * Otherwise it consumes the press, for group nodes as well as members.
     */
    private boolean onNodeLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (treeAdapter == null || onChildLongClickListener == null) {
            return false;
        }
        onChildLongClickListener.onChildLongClick(parent, view, position, (TreeNode) treeAdapter.getItem(position));
        return true;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        onExpandListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
        if (treeAdapter != null) {
            treeAdapter.onSelectListener = listener;
        }
    }

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        onChildItemClickListener = listener;
    }

    public void setOnChildLongClickListener(OnChildLongClickListener listener) {
        onChildLongClickListener = listener;
    }

    public interface OnExpandListener {
        void onExpand(TreeNode node);
    }

    public interface OnSelectListener {
        void onSelect(TreeNode node, boolean isSelected);
    }

    public interface OnChildItemClickListener {
        void onChildItemClick(AdapterView<?> parent, View view, int position, TreeNode node);
    }

    public interface OnChildLongClickListener {
        void onChildLongClick(AdapterView<?> parent, View view, int position, TreeNode node);
    }
}
