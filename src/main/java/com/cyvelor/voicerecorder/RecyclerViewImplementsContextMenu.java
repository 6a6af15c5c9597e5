/*
 * The shared info object is reused for every menu, so its position is overwritten each time a
 * child tagged with an Integer opens a menu.
 */
package com.cyvelor.voicerecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView that remembers the position stored in the tag of the child
 * that shows a context menu, and returns it as the context menu info.
 */
public class RecyclerViewImplementsContextMenu extends RecyclerView {

    public static class PositionContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public int position;
    }

    public RecyclerViewImplementsContextMenu(Context context) {
        super(context);
    }

    public RecyclerViewImplementsContextMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewImplementsContextMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A child whose tag is not an Integer leaves this position unchanged: either the value from
     * the previous menu, or 0 before any menu.
     */
    private PositionContextMenuInfo menuInfo = new PositionContextMenuInfo();

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final Object tag = originalView.getTag();

        if (tag instanceof Integer){
            final int position = (Integer) tag;
            menuInfo.position = position;
        }
        // The position is stored before calling super, so the value is already in place once the
        // context menu request starts.
        return super.showContextMenuForChild(originalView);
    }

    @Override
    public PositionContextMenuInfo getContextMenuInfo() {
        return menuInfo;
    }
}
