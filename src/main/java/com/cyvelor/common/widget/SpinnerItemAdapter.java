/*
 * Base adapter for spinner rows, each showing one line of text. Subclasses supply the items, count
 * and raw items. This class inflates a shared row layout, styles its text view, and fills it with
 * the item's toString. Text colour and background are stored through chaining setters and applied
 * only when a row is first inflated. Offset and selectable are only stored here, for callers and
 * subclasses to read.
 */
package com.cyvelor.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.cyvelor.common.customdialog.R;

import java.util.List;

public abstract class SpinnerItemAdapter<T> extends BaseAdapter {

    private final Context context;
    private int offset;
    private int backgroundRes ;
    private int textColor;
    private boolean selectable;
    public SpinnerItemAdapter(Context context) {
        this.context = context;
    }
    /**
     * Rows are recycled through a ViewHolder kept in the view's tag. Styling happens only in the
     * inflate branch, so a colour or background set after rows exist reaches new rows only. Text
     * is set on every call.
     */
    @Override public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ms__list_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_tinted_spinner);
            textView.setTextColor(textColor);
            // Zero means no background was given, and the layout's own background stays.
            if (backgroundRes != 0) {
                textView.setBackgroundResource(backgroundRes);
            }

            // Text direction is forced to RTL only when the app configuration is right-to-left;
            // otherwise it is left as the layout sets it.
            if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            viewHolder = new ViewHolder(textView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textView.setText(getItemText(position));
        return view;
    }
    abstract public T getRawItem(int position);
    public String  getItemText(int position) {
        // getItem must not return null here, or toString throws.
        return getItem(position).toString();
    }
    abstract public List<T> getAllItems() ;
    public int getOffset() {
        return offset;
    }
    public boolean isSelectable() {
        return selectable;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
    public SpinnerItemAdapter<T> setBackgroundRes(@DrawableRes int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }
    @Override abstract public int getCount();
    @Override abstract public  T getItem(int position);

    /**
     * The position doubles as the id, so ids are not stable when items move.
     */
    @Override public long getItemId(int position) {
        return position;
    }
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    public SpinnerItemAdapter<T> setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        return this;
    }
    private static class ViewHolder {
        private TextView textView;
        private ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
}
