/*
 * On each draw pass, walks adapter positions backwards from the first visible child to find the
 * nearest header, asking the creator registered for each item's view type. It keeps one spare
 * ViewHolder per header view type, created by the adapter and rebound every frame. That holder's
 * view is measured to the list's inner width and drawn at the top padding, over the children. A
 * later header that is on screen and overlaps the drawn copy pushes it up by the size of the
 * overlap. The holder cache is dropped when the list's adapter instance changes.
 */
package com.bravotro.module.standard.widget;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header row of the section at the top of the list drawn over it while the section
 * scrolls, and lets the next section's header push it away. A header row is an item of a
 * registered view type whose creator says yes for its position.
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {
    private final SparseArray<PinnedHeaderCreator> creators = new SparseArray<>();
    /**
     * Holders here are never attached to the list; they belong to boundAdapter and are keyed by
     * view type.
     */
    private final SparseArray<RecyclerView.ViewHolder> holders = new SparseArray<>();
    private RecyclerView.Adapter<?> boundAdapter;

    public void registerTypePinnedHeader(int viewType, PinnedHeaderCreator creator) {
        creators.put(viewType, creator);
    }

    private boolean isPinnedHeader(RecyclerView parent, RecyclerView.Adapter<?> adapter, int position) {
        PinnedHeaderCreator creator = creators.get(adapter.getItemViewType(position));
        // A view type with no creator is never a header, and a creator can still turn down
        // particular positions.
        return creator != null && creator.create(parent, position);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        if (adapter != boundAdapter) {
            boundAdapter = adapter;
            holders.clear();
        }
        // If the first child is being removed, this may be NO_POSITION (-1); the loop below then
        // does not run and nothing is drawn.
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPosition = RecyclerView.NO_POSITION;
        // Math.min clamps the start when the first child's position is past the end of the data,
        // as after a removal. The backward scan costs one step per item back to the previous
        // header.
        for (int p = Math.min(first, adapter.getItemCount() - 1); p >= 0; p--) {
            if (isPinnedHeader(parent, adapter, p)) {
                headerPosition = p;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int type = adapter.getItemViewType(headerPosition);
        RecyclerView.ViewHolder holder = holders.get(type);
        if (holder == null) {
            holder = adapter.createViewHolder(parent, type);
            holders.put(type, holder);
        }
        // The holder is rebound every frame so its content matches the header that currently
        // applies.
        adapter.bindViewHolder(holder, headerPosition);
        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // A fixed layout height is used exactly; any other height is measured UNSPECIFIED, so the
        // header takes its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        // The header is laid out at the origin; where it appears on screen comes from the canvas
        // translation below.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        // The next section's header, when it reaches the pinned one, pushes it up.
        int offset = 0;
        // The loop starts at 1 because child 0 sits at or under the pinned slot.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position > headerPosition && isPinnedHeader(parent, adapter, position)) {
                if (child.getTop() < parent.getPaddingTop() + header.getMeasuredHeight()) {
                    // With paddingTop 0, a 100 px header and the next header's top at 60, the
                    // offset is -40, so the pinned copy spans -40 to 60 and meets the next header.
                    offset = child.getTop() - parent.getPaddingTop() - header.getMeasuredHeight();
                }
                break;
            }
        }
        // Save and restore keep this translation from affecting anything drawn after the
        // decoration.
        int save = c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        header.draw(c);
        c.restoreToCount(save);
    }

    public interface PinnedHeaderCreator {
        boolean create(RecyclerView parent, int adapterPosition);
    }
}
