/*
 * Shows a dialog whose looping animation demonstrates scrolling a list of three apps and pressing
 * the entry for the given app. The fragment builds the dialog around a ScrollHintHelper, hands the
 * helper's view to a PermissionDialogListener when the start button, end button or Back is used,
 * and then releases the helper. The helper runs a cycle: a scroll animator slides the list up, a
 * scale animator presses the hand and selects the middle row, the list gives way to a second view
 * while an animated drawable plays, and one second after that drawable ends the scroll restarts
 * and the list returns. The dialog's own state is four fields that are written to and read back
 * from the saved instance state.
 */
package com.cyvelor.common.customdialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class NeedToScrollPermissionDialogFragment extends DialogFragment {
    /**
     * Bundle keys shared by readArguments, saveArguments and newInstance; all three must use the
     * same keys or a recreated dialog loses its id, text, name or icon.
     */
    private static final String KEY_ID = "dlg_id";
    private static final String KEY_TEXT = "dlg_text";

    private static final String KEY_ICON_ID = "dlg_icon_id";
    String text;
    private static final String KEY_APP_NAME = "dlg_app_name";
    String appName;
    int iconId;

    /**
     * Held softly so the listener can be reclaimed under memory pressure; every call site checks
     * both the reference and its referent for null before calling.
     */
    SoftReference<PermissionDialogListener> listenerRef;

    protected int dialogId;
    /**
     * A value of -1 in either field leaves that button out of the dialog; the defaults are the
     * shared OK and Cancel strings.
     */
    protected int positiveTextRes = R.string.common_dialog_ok;
    protected int negativeTextRes = R.string.common_dialog_cancel;

    /**
     * Created in onCreateDialog and set to null once a button or Back has released it, so each
     * handler checks it and passes a null view to the listener in that case.
     */
    ScrollHintHelper helper;

    /**
     * Copies the four dialog values out of a bundle, for newInstance and for onCreateDialog when
     * there is saved state; a missing key gives 0 or null.
     */
    void readArguments(Bundle args)
    {
        dialogId = args.getInt(KEY_ID);
        text = args.getString(KEY_TEXT);
        appName = args.getString(KEY_APP_NAME);
        iconId = args.getInt(KEY_ICON_ID);
    }

    /**
     * Writes exactly the keys readArguments reads, so the pair round-trips across recreation.
     */
    void saveArguments(Bundle args)
    {
        args.putInt(KEY_ID, dialogId);
        args.putString(KEY_TEXT, text);
        args.putString(KEY_APP_NAME, appName);
        args.putInt(KEY_ICON_ID, iconId);
    }

    /**
     * Fills a bundle and reads it straight back into the fields instead of setting it as fragment
     * arguments, so after recreation these values come back only through onSaveInstanceState.
     */
    public static NeedToScrollPermissionDialogFragment newInstance(int dialogId, String text,
                                                                   String appName, int iconId, PermissionDialogListener listener) {
        final NeedToScrollPermissionDialogFragment frag = new NeedToScrollPermissionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID, dialogId);
        args.putString(KEY_TEXT, text);
        args.putString(KEY_APP_NAME, appName);
        args.putInt(KEY_ICON_ID, iconId);
        frag.readArguments(args);
        frag.setListener(listener);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the soft reference may be null or cleared; the hosting activity then
        // becomes the listener if it implements the interface, and otherwise no callbacks are
        // made.
        if (listenerRef == null || listenerRef.get() == null)
            if (getActivity() instanceof PermissionDialogListener) {
                listenerRef = new SoftReference<>((PermissionDialogListener) getActivity());
            }

        // Restores the fields before the helper is built, since the helper reads text, name and
        // icon only in its constructor.
        if (savedInstanceState != null)
            readArguments(savedInstanceState);

        // Building the helper inflates the layout and starts the scroll animation at once.
        helper = new ScrollHintHelper(getContext(), text, appName, iconId);

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity())
                .setContentView(helper.getRootView()).setDefaultButtonPosition(CustomDialog.CustomDialogBuilder.POSITION_START);

        if (positiveTextRes != -1) {
            // Confirm path: the listener gets the dialog id and the hint view first, then the
            // helper's animations and pending posts are stopped.
            builder.setStartButton(positiveTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onDialogConfirmed(dialogId, helper == null ? null : helper.rootView);
                    }
                    if (helper != null) {
                        helper.release();
                        helper = null;
                    }
                }
            });
        }
        // Cancel path mirrors the confirm path but calls onDialogCancelled.
        if (negativeTextRes != -1) {
            builder.setEndButton(negativeTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onDialogCancelled(dialogId, helper == null ? null : helper.rootView);
                    }
                    if (helper != null) {
                        helper.release();
                        helper = null;
                    }
                }
            });
        }

        final Dialog dialog = builder.create();
        // Back is reported as a cancel, just as the end button is. Back is consumed, so the dialog
        // never cancels itself; other keys reach the buttons.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onDialogCancelled(dialogId, helper == null ? null : helper.rootView);
                    }
                    if (helper != null) {
                        helper.release();
                        helper = null;
                    }
                    dialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Touches outside are ignored, so the only exits are the two buttons and Back, each of
        // which reports to the listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fields that onCreateDialog restores; without this a recreated dialog would
        // have no text, name, icon or id.
        saveArguments(outState);
    }

    void setListener(PermissionDialogListener listener) {
        listenerRef = new SoftReference<PermissionDialogListener>(listener);
    }

    /**
     * Owns the hint view and its three animations. Only the constructor starts them; release stops
     * whichever are running, and a null animImage tells the callbacks that check it that the
     * helper is released.
     */
    static class ScrollHintHelper {

        private View rootView;
        AnimatedVectorDrawableCompat handAnimation;
        ValueAnimator scrollAnimator;
        ValueAnimator handScaleAnimator;
        RecyclerView recyclerView;
        StepAdapter adapter;
        View step2View;
        View handView;
        private ImageView animImage;
        int scrollHeight;
        /**
         * Posted one second after the hand drawable ends: restarts the scroll, hides the second
         * view and shows the list again, closing the loop. Any exception, such as from an animator
         * cleared by release, is swallowed and the step is skipped.
         */
        Runnable startScrollRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    scrollAnimator.start();
                    step2View.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        };

        public ScrollHintHelper(Context context, String text, String appName, int iconId) {
            rootView = LayoutInflater.from(context).inflate(R.layout.needscroll_permission_dlg, null);

            TextView title = rootView.findViewById(R.id.permission_title);
            title.setText(text);

            recyclerView = rootView.findViewById(R.id.step1);
            step2View = rootView.findViewById(R.id.step2);
            // Pixel distance the list is scrolled up in each cycle.
            scrollHeight = context.getResources().getDimensionPixelSize(R.dimen.permission_scroll_height);
            step2View.setVisibility(View.GONE);

            TextView nameView = rootView.findViewById(R.id.app_name);
            nameView.setText(appName);
            ImageView iconView = rootView.findViewById(R.id.app_icon);
            iconView.setImageResource(iconId);

            animImage = rootView.findViewById(R.id.anim_image);
            handAnimation = AnimatedVectorDrawableCompat.create(context, R.drawable.touch_open_anim);
            animImage.setImageDrawable(handAnimation);
            // When the hand drawable finishes, the next scroll is queued on animImage, so release
            // can remove it through the same view.
            handAnimation.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    if (animImage == null) return;

                    animImage.postDelayed(startScrollRunnable, 1000);
                }
            });

            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            adapter = new StepAdapter(context, appName, iconId);
            recyclerView.setAdapter(adapter);

            // The offset runs from 0 to minus scrollHeight in 1300 ms; with a height of 120 px the
            // first row ends 120 px above the top of the list.
            scrollAnimator = ValueAnimator.ofInt(0, -scrollHeight);
            scrollAnimator.setDuration(1300);
            // Values 20, 10, 20 over 800 ms are divided by 20 into scale factors, so the hand
            // shrinks to 0.5 and returns to 1.0, like a press.
            handScaleAnimator = ValueAnimator.ofInt(20, 10, 20);
            handScaleAnimator.setDuration(800);
            handScaleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the press the list is hidden, the second view appears 10 ms later, the
                    // hand drawable plays and the selection is cleared so the next cycle starts
                    // unselected; nothing happens once released.
                    if (animImage == null) return;
                    recyclerView.setVisibility(View.INVISIBLE);
                    animImage.postDelayed(() -> showStep2(), 10);
                    handAnimation.start();
                    adapter.setSelectedPosition(-1);
                }

                private void showStep2() {
                    step2View.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Each frame moves the first row by the current animated offset.
            scrollAnimator.addUpdateListener(animation -> scrollToOffset(animation));
            scrollAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Looked up after the scroll, from the whole dialog view, so it finds the hand
                    // inside the middle row's self layout.
                    handView = ScrollHintHelper.this.rootView.findViewById(R.id.hand);
                    handScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animImage == null) return;
                            if (animation == null) return;
                            int value = (int) animation.getAnimatedValue();
                            if (handView != null) {
                                handView.setScaleX(value / 20.0f);
                                handView.setScaleY(value / 20.0f);
                            }
                            // Selects the middle row only on a frame whose integer value is
                            // exactly 10, the smallest scale.
                            if (value == 10) {
                                adapter.setSelectedPosition(1);
                            }
                        }
                    });

                    handScaleAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            scrollAnimator.start();
        }

        /**
         * scrollToPositionWithOffset(0, value) places row 0 value pixels from the top, so negative
         * values slide the list upward.
         */
        private void scrollToOffset(ValueAnimator valueAnimator) {
            int value = (int) valueAnimator.getAnimatedValue();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, value);
        }

        /**
         * Each animation is stopped and cleared only if it is running; one that is not running
         * keeps its listeners and its field. Removing the pending runnable and nulling animImage
         * makes the remaining callbacks return early.
         */
        public void release() {
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                scrollAnimator.removeAllUpdateListeners();
                scrollAnimator.removeAllListeners();
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            if (handAnimation != null && handAnimation.isRunning()) {
                handAnimation.clearAnimationCallbacks();
                handAnimation.stop();
                handAnimation = null;
            }
            if (handScaleAnimator != null && handScaleAnimator.isRunning()) {
                handScaleAnimator.removeAllListeners();
                handScaleAnimator.removeAllUpdateListeners();
                handScaleAnimator.cancel();
                handScaleAnimator = null;
            }
            if (animImage != null) {
                animImage.removeCallbacks(startScrollRunnable);
                animImage = null;
            }
        }

        /**
         * Three fixed rows with the given app in the middle. Row 1 uses the self layout with the
         * hand and can show a selected state; rows 0 and 2 use the plain layout.
         */
        public class StepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            // 定义内部类来表示列表项
            class StepItem {
                int iconRes;    // 图标资源ID
                String label;     // 显示文本

                public StepItem(int iconRes, String label) {
                    this.iconRes = iconRes;
                    this.label = label;
                }
            }

            // 数据源列表
            List<StepItem> items = new ArrayList<>();

            class SelfViewHolder extends RecyclerView.ViewHolder {
                ImageView icon;
                TextView name;

                SelfViewHolder(View itemView) {
                    super(itemView);
                    icon = itemView.findViewById(R.id.icon);
                    name = itemView.findViewById(R.id.name);
                    this.hand = itemView.findViewById(R.id.hand);
                }

                ImageView hand;
            }

            class OtherViewHolder extends RecyclerView.ViewHolder {
                ImageView icon;
                TextView name;

                OtherViewHolder(View itemView) {
                    super(itemView);
                    icon = itemView.findViewById(R.id.icon);
                    name = itemView.findViewById(R.id.name);
                }
            }

            Context context;
            /**
             * -1 means no row is selected.
             */
            int selectedPosition = -1;

            public StepAdapter(Context context, String appName, int iconId) {
                this.context = context;
                items.add(new StepItem(R.mipmap.screenshot_logo, context.getResources().getString(R.string.screenshot_app_name)));
                items.add(new StepItem(iconId, appName));
                items.add(new StepItem(R.mipmap.voice_recorder_logo, context.getResources().getString(R.string.voice_recorder_app_name)));
            }

            // 绑定普通布局
            private void bindOtherItem(OtherViewHolder holder, int position) {
                StepItem item = items.get(position);
                holder.name.setText(item.label);
                holder.icon.setImageResource(item.iconRes);
            }

            // 绑定自身布局
            private void bindSelfItem(SelfViewHolder holder, int position) {
                StepItem item = items.get(position);
                holder.name.setText(item.label);
                holder.icon.setImageResource(item.iconRes);

                if (selectedPosition == position) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }
            }

            /**
             * Notifies only when a selection appears from none or goes back to none: from -1 to 1
             * redraws row 1, from 1 to -1 redraws row 1, but a move straight from 0 to 2 notifies
             * nothing.
             */
            public void setSelectedPosition(int selectedPosition) {
                int last = this.selectedPosition;
                this.selectedPosition = selectedPosition;
                if (last == -1 && selectedPosition != -1)
                    notifyItemChanged(selectedPosition);
                else if (selectedPosition == -1 && last != -1)
                    notifyItemChanged(last);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Only position 1 has type 0, so each cast matches the holder made by
                // onCreateViewHolder for that type.
                if (getItemViewType(position) == 0) {
                    bindSelfItem((SelfViewHolder) holder, position);
                } else {
                    // 其他类型都使用普通布局（position 0 和 2）
                    bindOtherItem((OtherViewHolder) holder, position);
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.permission_scroll_item_self, parent, false);
                    return new SelfViewHolder(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.permission_scroll_item_other, parent, false);
                    return new OtherViewHolder(view);
                }
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public long getItemId(int position) {
                // Defers to the base adapter, which gives no stable ids.
                return super.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 1) // 第二个项使用自身布局
                    return 0;
                else
                    return 1;
            }
        }

        /**
         * The view the fragment puts into the dialog and passes to the listener.
         */
        public View getRootView() {
            return rootView;
        }
    }
}
