/*
 * Checks OrganizedTreeAdapter inside a TreeListView: a flat list of items linked by parent id is
 * shown as a tree that opens and closes on taps, and selecting a group selects its members up to a
 * limit. setUp builds the adapter empty and only then appends and notifies, with the items out of
 * order, so the tree has to come from parent ids rather than list order. The helpers read titles,
 * indents and clicks through getView on the list.
 */
package com.bravotro.module.standard.ui.contact.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.bean.OrganizedItemBean;
import com.bravotro.module.standard.widget.treeview.TreeListView;
import com.bravotro.module.standard.widget.treeview.TreeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrganizedTreeAdapterTest {
    private TreeListView list;
    private OrganizedTreeAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new TreeListView(activity);
        activity.setContentView(list);
        // As OrganizationFragment builds it: empty first, the loaded items appended afterwards.
        adapter = new OrganizedTreeAdapter(activity, new ArrayList<OrganizedItemBean>());
        list.setAdapter(adapter);
        List<OrganizedItemBean> items = adapter.getData();
        // Bob comes before his group Sales, and Sales before Head office, whose parent -1 makes it
        // the root.
        items.addAll(Arrays.asList(
                new OrganizedItemBean("u2", "org2", false, "Bob"),
                new OrganizedItemBean("org1", "-1", true, "Head office"),
                new OrganizedItemBean("org2", "org1", true, "Sales"),
                new OrganizedItemBean("u1", "org1", false, "Alice")));
        adapter.notifyDataSetChanged(items);
    }

    private String title(int position) {
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    private int indent(int position) {
        // Indent is measured against row 0's left padding so only depth counts: one level is 80
        // px, two levels 160.
        return adapter.getView(position, null, list).getPaddingLeft() - adapter.getView(0, null, list).getPaddingLeft();
    }

    private void tap(int position) {
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    @Test
    public void tappingAGroupShowsTheItemsWhoseParentIdIsItsId() {
        List<TreeNode> expanded = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        list.setOnExpandListener(expanded::add);
        list.setOnChildItemClickListener((parent, view, position, node) -> opened.add(node.getId()));
        // Only the root is shown before any tap.
        assertEquals(1, adapter.getCount());
        assertEquals("Head office", title(0));

        tap(0);
        assertEquals("org1", expanded.get(0).getId());
        assertEquals(3, adapter.getCount());
        assertEquals("Sales", title(1));
        assertEquals("Alice", title(2));
        assertEquals(80, indent(2));

        // Tapping Sales opens it below itself, so Bob takes row 2 at depth two, ahead of Alice.
        tap(1);
        assertEquals("Bob", title(2));
        assertEquals(160, indent(2));
        tap(2);
        // Tapping a user row goes to the child-click listener with u2, not to the expand listener.
        assertEquals(Arrays.asList("u2"), opened);

        // Tapping the root again collapses it together with the opened Sales, back to one row.
        tap(0);
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void selectingAGroupSelectsItsMembersUpToTheLimit() {
        List<String> reported = new ArrayList<>();
        list.setOnSelectListener((node, isSelected) -> reported.add(node.getId() + "=" + isSelected));
        // With a maximum of 1, selecting org1 walks depth first, org2 and its u2 before u1, and u1
        // is left unselected; groups are reported as they are selected.
        adapter.setMaxNum(1);
        adapter.expandAll();

        adapter.select("org1", true);
        assertEquals(Arrays.asList("org1=true", "org2=true", "u2=true"), reported);
        assertEquals(false, adapter.getTreeNode("u1").isSelected());

        reported.clear();
        adapter.select("org2", false);
        // Deselecting org2 reports only org2 and u2; org1 is not reported.
        assertEquals(Arrays.asList("org2=false", "u2=false"), reported);
    }
}
