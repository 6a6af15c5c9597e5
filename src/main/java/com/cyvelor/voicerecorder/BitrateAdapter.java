/*
 * Binds a list of bitrate strings to rows of an AdapterView. Each row is inflated once and then
 * reused through a ViewHolder stored in its tag. Rows past the fifth are shown grey with a lock
 * icon, and a null list counts as empty.
 */
package com.cyvelor.voicerecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BitrateAdapter extends BaseAdapter {
    Context context;
    List<String> bitrates;

    public BitrateAdapter(Context context, List<String> rowItems) {
        this.context = context;
        this.bitrates = rowItems;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView bitrateText;
        public View lockIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder ;
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // tagged.
        if(convertView == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(context);

            convertView = mInflater.inflate(R.layout.bitrate_item_with_lock, parent, false);
            holder = new ViewHolder();
            holder.bitrateText = (TextView) convertView.findViewById(R.id.bitrate_text_view);
            holder.lockIcon = convertView.findViewById(R.id.lock_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Binding is skipped if a recycled view carries no holder tag.
        if (holder != null) {
            holder.bitrateText.setText(bitrates.get(position));

            // entries after the fifth are shown greyed out with a lock icon
            if (position > 4) {
                // Opaque grey ARGB; the else branch restores opaque black, because recycled rows
                // keep their old color.
                holder.bitrateText.setTextColor(0xFF808080);
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.bitrateText.setTextColor(0xFF000000);
                // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift.
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return bitrates == null ? 0 : bitrates.size();
    }

    @Override
    public Object getItem(int pos) {
        return bitrates == null ? null : bitrates.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position itself serves as the id.
        return pos;
    }
}
