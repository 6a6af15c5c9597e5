/*
 * Shows share targets as rows in a dialog list, reading the label, icon and intent for each row
 * from three parallel lists at the same position. Clicking a row dismisses the dialog if it is
 * showing, then starts that row's intent with the stored context.
 */
package com.cyvelor.voicerecorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetAdapter.ShareViewHolder> {
    private List<Intent> intents;
    private List<String> labels;
    private List<Drawable> icons;
    private Context context;
    private MaterialDialog dialog;

    ShareTargetAdapter(Context context, List<Intent> intents,
                              List<String> labels, List<Drawable> icons) {
        // The intents list is copied, while labels and icons are kept by reference. All three must
        // stay the same length, since the item count comes from intents alone.
        this.intents=new ArrayList<>(intents);
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public ShareTargetAdapter.ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simplerow, parent, false);
        return new ShareViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return intents.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, final int position) {
        holder.bind(position);
    }

    /**
     * If no dialog is set, launching a target still works but nothing is dismissed.
     */
    void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    class ShareViewHolder extends RecyclerView.ViewHolder
    {
        private View itemView;
        private TextView label;
        private ImageView icon;

        ShareViewHolder(View view) {
            super(view);

            itemView = view;
            label=(TextView)view.findViewById(R.id.firstline);
            icon=(ImageView)view.findViewById(R.id.icon);
        }

        private void launch(int position, View view) {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            context.startActivity(intents.get(position));
        }

        void bind(final int position) {
            // A null icon leaves the image view's current drawable unchanged, so a recycled row
            // keeps whatever it showed before.
            if (icons.get(position) != null) {
                icon.setImageDrawable(icons.get(position));
            }

            label.setVisibility(View.VISIBLE);
            label.setText(labels.get(position));

            // The listener captures the bind-time position and launches the intent at that index.
            itemView.setOnClickListener(v -> launch(position, v));
        }
    }
}
