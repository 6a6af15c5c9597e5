/*
 * Backs a RecyclerView list of the recording files found in the app's save directory, with one row
 * per file. Each entry is a nested Pair: the inner pair holds -1 and the file's absolute path, and
 * the outer flag marks whether the row is selected. The constructor calls loadRecords, which reads
 * the directory, sorts the entries and refreshes the whole list. Selection mode swaps each row's
 * options button for a checkbox. The select, deselect and delete helpers rewrite the flags in
 * place and leave the adapter notification to the caller. Whole-row clicks go to the supplied
 * ItemClickListener, and the options button opens the activity's context menu.
 */
package com.cyvelor.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.skins.SkinSettings;
import com.cyvelor.common.widget.ItemClickListener;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds one row's views and forwards whole-row clicks to the listener given at creation,
     * together with the row's current adapter position.
     */
    private static class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public ImageView optionsButton;
        public ImageView checkImage;
        ItemClickListener listener;

        RecordViewHolder(View view, ItemClickListener listener) {
            super(view);

            nameView        = view.findViewById(R.id.record_name);
            optionsButton   = view.findViewById(R.id.row_options_button);
            checkImage      = view.findViewById(R.id.check_image);

            this.listener = listener;
            view.setOnClickListener(this);

            view.setBackgroundResource(R.drawable.list_selector);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is not
                // bound to an item, so listeners must check the index before using it.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Orders entries by path with a default-locale Collator, negated so the result is descending.
     * For example, ".../b.m4a" sorts before ".../a.m4a". All paths come from one directory, so
     * this amounts to descending order by file name. A null pair compares equal to anything.
     */
    private class NameComparator implements Comparator<Pair<Pair<Integer, String>, Boolean>> {
        @Override
        public int compare(Pair<Pair<Integer, String>, Boolean> object1,
                           Pair<Pair<Integer, String>, Boolean> object2) {
            if ((object1 == null) || (object2 == null))
                return 0;
            return -Collator.getInstance(Locale.getDefault()).compare(object1.first.second, object2.first.second);
        }
    }

    /**
     * Android's Pair is immutable, so changing an entry's selection means replacing the element at
     * the same index.
     */
    List<Pair<Pair<Integer, String>, Boolean> > items = new ArrayList<>();
    // This implementation is designed to support only one ViewType
    private static int viewType = 0;
    Activity activity;
    boolean selectionMode;
    ItemClickListener listener;

    /**
     * Flips one entry's selected flag by replacing it at the same index, so list order is kept. It
     * does not notify the adapter.
     */
    private void toggleItem(int position) {
        Pair<Pair<Integer, String>, Boolean> item = items.get(position);
        boolean selected = !item.second;
        items.remove(position);
        items.add(position, new Pair<>(item.first, selected));
    }

    public void loadRecords() {
        // isStorage is true when the setting does not choose internal storage, and it picks which
        // save directory is read.
        boolean isStorage = !AppSettings.useInternalStorage(activity);
        // Reset all records
        items.clear();

        String path = Utilities.getSaveFileDir(activity, isStorage);
        File directory = new File(path);

        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // list empty. Subdirectories are skipped, and every file starts unselected.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String filePath = file.getAbsolutePath();
                    items.add(new Pair<>(new Pair<>(-1, filePath), Boolean.FALSE));
                }
            }
        }
        Collections.sort(items, new NameComparator());
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list.
     */
    public boolean isAllSelected() {
        for (Pair<Pair<Integer, String>, Boolean> item : items) {
            if (!item.second)
                return false;
        }
        return true;
    }

    /**
     * Only unselected entries are replaced. No notification is sent, so the caller must refresh
     * the view.
     */
    public void selectAll() {
        final int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Boolean> item = items.get(i);
            if (!item.second) {
                items.remove(i);
                items.add(i, new Pair<>(item.first, Boolean.TRUE));
            }
        }
    }

    public void deselectAll() {
        final int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Boolean> item = items.get(i);
            if (item.second) {
                items.remove(i);
                items.add(i, new Pair<>(item.first, Boolean.FALSE));
            }
        }
    }

    /**
     * Iterates from the end so that removing index i does not shift entries not yet visited. For
     * example, with [A, B, C] and A and C selected, i=2 removes C, then i=0 removes A, leaving
     * [B]. Each file is deleted from disk, and below Android 10 a media-scanner broadcast is sent
     * for its path. The adapter is not notified.
     */
    public void deleteSelected() {
        final int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Boolean> item = items.get(i);
            if ( item.second ) {
                items.remove(i);
                File file = new File(item.first.second);
                file.delete();
                if (!CommonUtilities.isAndroid10OrLater()) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    activity.sendBroadcast(mediaScanIntent);
                }
            }
        }
    }

    /**
     * Removes only the first entry whose path equals the argument. It then rebinds the following
     * rows because their position tags shift down by one.
     */
    public void removeByPath(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).first.second != null) {
                if (items.get(i).first.second.equals(path)) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    notifyItemRangeChanged(i, items.size());
                    break;
                }
            }
        }
    }

    public int getItemCount()
    {
        return items.size();
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Every row uses view type 0.
     */
    public int getItemViewType(int position) { return viewType; }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Pair<Pair<Integer, String>, Boolean> item = items.get(position);
        RecordViewHolder rh = (RecordViewHolder) holder;

        String fileName = item.first.second;
        // The displayed name is the text after the last '/'. When there is no '/', index is -1 and
        // the whole path is shown.
        int index = fileName.lastIndexOf('/');
        TextView nameView = rh.nameView;
        fileName = fileName.substring(index + 1);
        nameView.setText(fileName);
        nameView.setTextColor(SkinSettings.getListTextColor(activity, SkinSettings.SKIN_WOOD));

        // The tag carries the bind-time position for whichever code handles the context menu.
        rh.optionsButton.setTag(position);
        rh.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openContextMenu(v);
            }
        });

        if (item.second) {
            rh.checkImage.setImageResource(R.drawable.check_on);
        } else {
            rh.checkImage.setImageResource(R.drawable.check_off);
        }
        // The listener captures the position from this bind. It flips that entry's flag and
        // rebinds the row so the check image updates.
        rh.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(position);
                notifyItemChanged(position);
            }
        });

        rh.itemView.setLongClickable(true);
        rh.itemView.setTag(position);

        // In selection mode the checkbox is shown and the options button is removed from layout.
        // Otherwise it is the reverse.
        if (selectionMode) {
            rh.checkImage.setVisibility(View.VISIBLE);
            rh.optionsButton.setVisibility(View.GONE);
        } else {
            rh.checkImage.setVisibility(View.GONE);
            rh.optionsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false);
        return new RecordViewHolder(v, listener);
    }

    public int getSelectedCount() {
        int ret = 0;
        for (Pair<Pair<Integer, String>, Boolean> item : items) {
            if (item.second)
                ret++;
        }
        return ret;
    }

    /**
     * Paths are collected from the last entry to the first, so they come back in reverse list
     * order.
     */
    public List<String> getSelectedPaths() {
        List<String> ret = new ArrayList<>();
        final int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Boolean> item = items.get(i);
            if ( item.second ) {
                ret.add(item.first.second);
            }
        }
        return ret;
    }

    /**
     * Returns null for an out-of-range position.
     */
    public String getPath(int position) {
        if ( (position >= 0) && (position < items.size()) ) {
            Pair<Pair<Integer, String>, Boolean> item = items.get(position);
            return item.first.second;
        }
        return null;
    }

    /**
     * Starts RecordDetailActivity with the file path in the "path" extra. Out-of-range positions
     * are ignored.
     */
    public void openDetail(int position) {
        if ( (position >= 0) && (position < items.size()) ) {
            Pair<Pair<Integer, String>, Boolean> item = items.get(position);
            Intent intent = new Intent(activity, RecordDetailActivity.class);
            intent.putExtra("path", item.first.second);
            activity.startActivity(intent);
        }
    }

    /**
     * Same as openDetail, but also sets the "play" extra to true.
     */
    public void openAndPlay(int position) {
        if ( (position >= 0) && (position < items.size()) ) {
            Pair<Pair<Integer, String>, Boolean> item = items.get(position);
            Intent intent = new Intent(activity, RecordDetailActivity.class);
            intent.putExtra("path", item.first.second);
            intent.putExtra("play", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Refreshes every row so the checkbox and options visibility switch. Existing selection flags
     * are kept.
     */
    public void setSelectionMode(boolean selection) {
        this.selectionMode = selection;
        notifyDataSetChanged();
    }

    public boolean getSelectionMode() {
        return selectionMode;
    }

    /**
     * Records load right away, so the activity must already be able to resolve the storage setting
     * and save directory.
     */
    public RecordListAdapter(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.selectionMode = false;
        loadRecords();
    }

    /**
     * Empties the list without notifying the adapter.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Counts entries by iteration, which gives the same result as items.size().
     */
    public int countItems() {
        int count = 0;
        for (Pair<Pair<Integer, String>, Boolean> item : items) {
            count++;
        }
        return count;
    }
}
