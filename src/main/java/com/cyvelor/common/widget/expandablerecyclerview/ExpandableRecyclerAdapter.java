/*
 * Flattens groups and their children into one list of adapter positions for a RecyclerView, and
 * lets single groups collapse or expand. rebuildIndex walks the groups in order. Each group takes
 * the next position, and its visible children take the positions that follow. The three lookup
 * structures that result answer position queries for the base class. collapsedFlags is the only
 * expand state, and a set bit means collapsed, so all groups start expanded. Each change updates
 * the flags, notifies and then rebuilds the index.
 */
package com.cyvelor.common.widget.expandablerecyclerview;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ExpandableRecyclerAdapter<G extends RecyclerView.ViewHolder,
                CH extends RecyclerView.ViewHolder> extends ExpandableAdapterBase<G, CH> {
    /**
     * Per group: its flat position and the flat positions of its visible children, indexed by
     * group number.
     */
    List<Pair<Integer, List<Integer>>> groupEntries = new ArrayList<>();
    Map<Integer, Pair<Integer, Integer>> childPositions = new HashMap<>();//objPos - groupPos/childIndex
    Map<Integer, Integer> groupPositions = new HashMap<>();//objPos - groupPos
    protected BitSet collapsedFlags = new BitSet();
    public void collapseAll() {
        final int groupCount = getGroupCount();
        // Marks groups 0 to groupCount-1 as collapsed; with no groups nothing is set.
        collapsedFlags.set(0, groupCount, true);
        refresh();
    }
    public void collapseGroup(int groupPos) {
        if(groupPos >= 0 && groupPos < getGroupCount()) {
            if(isGroupExpanded(groupPos)) {
                int groupUserId = groupPos;
                // The child count must be read before the flag is set, because once the group is
                // collapsed getChildCount returns 0.
                int childCount = getChildCount(groupPos);
                notifyChildItemRangeRemoved(groupUserId, 0, childCount);
                collapsedFlags.set(groupPos);
                rebuildIndex();
            }
        }
    }
    public void expandAll() {
        collapsedFlags.clear();
        refresh();
    }
    public void expandGroup(int groupPos) {
        if(groupPos >= 0 && groupPos < getGroupCount()) {
            if(!isGroupExpanded(groupPos)) {
                // The flag is cleared first so that getChildCount returns the real number of
                // children for the insert notice.
                collapsedFlags.clear(groupPos);
                notifyChildItemRangeInserted(groupPos, 0, getChildCount(groupPos));
                rebuildIndex();
            }
        }
    }
    public boolean isGroupExpanded(int groupPos) {
        if(groupPos >= 0 && groupPos < getGroupCount()) {
            return !collapsedFlags.get(groupPos);
        }
        return false;
    }
    public void refresh() {
        rebuildIndex();
        notifyDataSetChanged();
    }
    protected void rebuildIndex() {
        groupPositions.clear();
        childPositions.clear();
        groupEntries.clear();
        // Example: two groups with 2 and 1 visible children. Group 0 is at 0 with children at 1
        // and 2, and group 1 is at 3 with its child at 4. A collapsed group adds no child
        // positions.
        int count = getGroupCount();
        int pos = 0;
        for(int i = 0; i < count; ++i) {
            groupPositions.put(pos, i);
            Pair<Integer, List<Integer>> entry = new Pair<>(pos, new ArrayList<Integer>());
            groupEntries.add(entry);
            int childCount = getChildCount(i);
            for(int ic = 0; ic < childCount; ++ic) {
                ++pos;
                entry.second.add(pos);
                childPositions.put(pos, new Pair<>(i, ic));
            }
            ++pos;
        }
    }
    @Override
    protected int getGroupPosition(int position) {
        if(isGroup(position)) {
            // Unknown positions fall back to group 0 rather than failing.
            return groupPositions.get(position) == null ? 0 : groupPositions.get(position);
        } else {
            return childPositions.get(position) == null ? 0 : childPositions.get(position).first;
        }
    }
    @Override
    int getChildCount(int groupPos) {
        // Collapsed or out-of-range groups report zero children, which keeps their children out of
        // the index.
        if(isGroupExpanded(groupPos)) {
            return super.getChildCount(groupPos);
        }
        else
            return 0;
    }
    @Override
    public boolean isFirstChild(int position) {
        return childPositions.containsKey(position) && (childPositions.get(position).second == 0);
    }
    @Override
    protected int getChildAdapterPosition(int groupPosition, int childPosition) {
        return groupEntries.get(groupPosition).second.get(childPosition);
    }
    @Override
    protected int getGroupAdapterPosition(int groupPosition) {
        return groupEntries.get(groupPosition).first;
    }
    @Override protected int getChildIndex(int position) {
        // The position must belong to a child. Otherwise the map returns null and reading second
        // throws.
        return childPositions.get(position).second;
    }
    @Override public boolean isGroup(int position) {
        if (groupPositions.containsKey(position)) {
            return true;
        } else {
            return false;
        }
    }
}
