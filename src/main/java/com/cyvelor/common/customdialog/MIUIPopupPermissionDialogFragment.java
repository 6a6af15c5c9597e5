/*
 * Shows a dialog that guides the user through turning on a permission, using a looping animated
 * demonstration and two buttons that report back to a listener. The fragment wraps a
 * PermissionGuide view in a CustomDialog. The guide's constructor starts a chain of animators: the
 * first list scrolls up, a hand icon pulses on its middle row, the second list replaces it, and a
 * second hand pulses on that list's second row. After a one-second pause the cycle starts again.
 * Confirm, cancel and back each notify the listener with the dialog id and the guide's root view,
 * then stop the animations and drop the guide.
 */
package com.cyvelor.common.customdialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.lang.ref.SoftReference;

//小米MIUI权限开启弹出后台界面提示框
public class MIUIPopupPermissionDialogFragment extends DialogFragment {
    /**
     * Passed back unchanged in each listener callback, and the only value written to and read from
     * the saved state.
     */
    protected int dialogId;
    /**
     * A value of -1 for either text resource leaves the matching button out of the dialog. The
     * defaults show both buttons.
     */
    protected int positiveTextRes = R.string.common_dialog_ok;
    protected int negativeTextRes = R.string.common_dialog_cancel;
    /**
     * A SoftReference can be cleared under memory pressure. Every callback checks get() for null
     * and is skipped in that case. The listener is not saved with the instance state.
     */
    SoftReference<PermissionDialogListener> listenerRef;
    private static final String DLG_ID_KEY = "dlg_id";

    /**
     * Puts the id into a fresh Bundle and reads it straight back into the field instead of setting
     * fragment arguments. After recreation, the id therefore comes only from onSaveInstanceState.
     * Example: newInstance(7, l) sets dialogId to 7, and writeState keeps it through a rotation.
     */
    public static MIUIPopupPermissionDialogFragment newInstance(int dialogId, PermissionDialogListener listener) {
        MIUIPopupPermissionDialogFragment fragment = new MIUIPopupPermissionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DLG_ID_KEY, dialogId);
        fragment.readState(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Covers a listener that was never set, such as after recreation, or one that was
        // collected. The host activity is used if it implements the interface; otherwise callbacks
        // stay silent.
        if (listenerRef == null || listenerRef.get() == null) {
            if (getActivity() instanceof PermissionDialogListener) {
                listenerRef = new SoftReference<>((PermissionDialogListener) getActivity());
            }
        }

        // On first creation the field already holds the value from newInstance, so the Bundle is
        // read only when restoring.
        if (savedInstanceState != null) {
            readState(savedInstanceState);
        }
        // A new guide is built every time the dialog is created, and its constructor starts the
        // animation loop at once.
        guide = new PermissionGuide(getContext());

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity())
                .setContentView(guide.getView())
                .setDefaultButtonPosition(CustomDialog.CustomDialogBuilder.POSITION_START)
                ;
        // The listener is told first, while guide still holds the root view. Only then are the
        // animations stopped and the guide dropped. A later callback would receive null as the
        // view.
        if (positiveTextRes != -1) builder.setStartButton(positiveTextRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onDialogConfirmed(dialogId, guide != null ? guide.rootView : null);
                if (guide != null) {
                    guide.cancelAnimations();
                    guide = null;
                }
            }
        });
        // Same order as the confirm handler, but reports a cancel.
        if (negativeTextRes != -1) builder.setEndButton(negativeTextRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onDialogCancelled(dialogId, guide != null ? guide.rootView : null);
                if (guide != null) {
                    guide.cancelAnimations();
                    guide = null;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true consumes back, so the dialog's default cancel does not run. The
                // handler mirrors the cancel button and then dismisses the dialog itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listenerRef != null && listenerRef.get() != null)
                        listenerRef.get().onDialogCancelled(dialogId, guide != null ? guide.rootView : null);
                    if (guide != null) {
                        guide.cancelAnimations();
                        guide = null;
                    }
                    dialog.dismiss();
                }
                // Only back is consumed; other keys reach the buttons.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // With outside taps disabled, the only closing paths handled here are the two buttons and
        // back, and each of them notifies the listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        writeState(outState);
    }

    /**
     * readState and writeState use the same key, so they round-trip dialogId and nothing else.
     */
    void readState(Bundle bundle) {
        dialogId = bundle.getInt(DLG_ID_KEY);
    }

    void writeState(Bundle bundle) {
        bundle.putInt(DLG_ID_KEY, dialogId);
    }

    void setListener(PermissionDialogListener listener) {
        this.listenerRef = new SoftReference<>(listener);
    }

    /**
     * Null once a button or back has run; every handler checks it before use.
     */
    PermissionGuide guide;

    /**
     * Owns the inflated guide view, its two lists and the three animators that drive the
     * demonstration. The animators run in sequence through their end callbacks. After
     * cancelAnimations, any animator that was running is null, so the loop cannot restart.
     */
    static class PermissionGuide {
        private View rootView;
        RecyclerView stepOneList;
        RecyclerView stepTwoList;
        StepOneAdapter stepOneAdapter;
        StepTwoAdapter stepTwoAdapter;
        ValueAnimator scrollAnimator;
        ValueAnimator stepOneHandAnimator;
        ValueAnimator stepTwoHandAnimator;
        View handView;
        View optionHandView;
        /**
         * Distance in pixels the first list scrolls up in each cycle, read from a dimension
         * resource.
         */
        int scrollHeight;

        /**
         * The animated value runs from 0 to -scrollHeight, and a negative offset pushes item 0
         * above the list's top. Example: with a scrollHeight of 120, the value is -60 at half
         * progress, so the list appears scrolled up by 60 pixels.
         */
        private void updateScroll(ValueAnimator animation) {
            int value = (Integer) animation.getAnimatedValue();
            ((LinearLayoutManager)stepOneList.getLayoutManager()).scrollToPositionWithOffset(0, value);
        }

        public PermissionGuide(Context context) {
            // Inflated with no parent; the dialog supplies the container through setContentView.
            rootView = LayoutInflater.from(context).inflate(R.layout.miui_popup_permission_dlg, null);
            TextView title = rootView.findViewById(R.id.permission_title);
            String prompt = context.getResources().getString(R.string.miui_popup_permission);
            String prompt2 = context.getResources().getString(R.string.miui_popup_permission2);
            // Builds the title as the lead prompt, then "(1)" and the first step on a new line,
            // then "(2)" and the second step on another line.
            String titleText = context.getResources().getString(R.string.turn_on_miui_prompt) + "\n(1)";
            titleText += prompt;
            titleText += "\n(2)";
            titleText += prompt2;
            title.setText(titleText);

            stepOneList = rootView.findViewById(R.id.step1);
            stepTwoList = rootView.findViewById(R.id.step2);

            scrollHeight = context.getResources().getDimensionPixelSize(R.dimen.permission_scroll_height);

            // Only step one shows at first. The second list becomes visible when the first hand
            // pulse ends.
            stepTwoList.setVisibility(View.GONE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            stepOneList.setLayoutManager(linearLayoutManager);
            stepOneAdapter = new StepOneAdapter(context);
            stepOneList.setAdapter(stepOneAdapter);

            linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            stepTwoList.setLayoutManager(linearLayoutManager);
            stepTwoAdapter = new StepTwoAdapter(context);
            stepTwoList.setAdapter(stepTwoAdapter);

            // The scroll runs for 1300 ms. Each hand pulse runs for 800 ms from 20 to 10 and back,
            // and the update listeners turn that into a scale of val / 20: from 1.0 down to 0.5
            // and back to 1.0.
            scrollAnimator = ValueAnimator.ofInt(0, -scrollHeight);
            scrollAnimator.setDuration(1300);
            stepOneHandAnimator = ValueAnimator.ofInt(20, 10, 20);
            stepOneHandAnimator.setDuration(800);
            stepTwoHandAnimator = ValueAnimator.ofInt(20, 10, 20);
            stepTwoHandAnimator.setDuration(800);

            stepOneHandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Step one hides, rather than being removed from layout, while step two takes
                    // its place.
                    stepOneList.setVisibility(View.INVISIBLE);
                    stepTwoList.setVisibility(View.VISIBLE);
                    // Looked up here instead of in the constructor, because the rows holding the
                    // hand views are created by the adapters only when the lists lay out. A null
                    // result just skips the scaling.
                    optionHandView = rootView.findViewById(R.id.option_hand);
                    stepTwoHandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (stepTwoHandAnimator == null)
                                return;
                            if (animation == null)
                                return;
                            int val = (Integer) animation.getAnimatedValue();
                            if (optionHandView != null) {
                                optionHandView.setScaleX(val / 20f);
                                optionHandView.setScaleY(val / 20f);
                            }
                            // At the bottom of the pulse (scale 0.5), row 1 of step two is marked
                            // selected. Frames that repeat the value 10 cause no extra rebind,
                            // because setSelectedPosition ignores an unchanged value.
                            if (val == 10)
                                stepTwoAdapter.setSelectedPosition(1);
                        }
                    });
                    stepTwoHandAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            stepTwoHandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing each selection rebinds only its old row, so both lists are back to
                    // their unselected look for the next cycle.
                    stepOneAdapter.setSelectedPosition(-1);
                    stepTwoAdapter.setSelectedPosition(-1);
                    // Posted on stepTwoList's queue, which is also where cancelAnimations removes
                    // it. The 1000 ms delay is the pause between cycles.
                    stepTwoList.postDelayed(replayRunnable, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            scrollAnimator.addUpdateListener(this::updateScroll);
            scrollAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Same lazy lookup as for the step-two hand: the row holding it exists only
                    // after the first list has laid out.
                    handView = rootView.findViewById(R.id.hand);
                    stepOneHandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (stepTwoHandAnimator == null)
                                return;
                            if (animation == null)
                                return;
                            int val = (Integer) animation.getAnimatedValue();
                            if (handView != null) {
                                handView.setScaleX(val / 20f);
                                handView.setScaleY(val / 20f);
                            }
                            // The middle row of step one, position 1, is the only hand row and is
                            // marked selected at the bottom of the pulse.
                            if (val == 10)
                                stepOneAdapter.setSelectedPosition(1);
                        }
                    });
                    stepOneHandAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            // Starts the loop as soon as the guide is built, before the view is attached to a
            // window.
            scrollAnimator.start();
        }

        // restarts the demonstration from the first step
        Runnable replayRunnable = new Runnable() {
            @Override
            public void run() {
                // Field initializers run before the constructor body, so this runnable exists
                // before any animator can post it. If scrollAnimator has been nulled, start()
                // throws a NullPointerException, the catch swallows it, and the visibility swap is
                // skipped as well.
                try {
                    scrollAnimator.start();
                    stepTwoList.setVisibility(View.GONE);
                    stepOneList.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}
            }
        };

        /**
         * Cancels only the animators that are running at that moment. Each one has its listeners
         * removed before cancel(), so its end callbacks cannot chain to the next step. Each
         * cancelled animator is then set to null. A replay waiting out the pause between cycles is
         * removed as well.
         */
        public void cancelAnimations() {
            // Removed first so that a queued replay cannot restart the loop. During the one-second
            // pause no animator is running, so all three stay non-null and only this removal takes
            // effect.
            stepTwoList.removeCallbacks(replayRunnable);
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                scrollAnimator.removeAllUpdateListeners();
                scrollAnimator.removeAllListeners();
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            if (stepTwoHandAnimator != null && stepTwoHandAnimator.isRunning()) {
                stepTwoHandAnimator.removeAllUpdateListeners();
                stepTwoHandAnimator.removeAllListeners();
                stepTwoHandAnimator.cancel();
                stepTwoHandAnimator = null;
            }
            if (stepOneHandAnimator != null && stepOneHandAnimator.isRunning()) {
                stepOneHandAnimator.removeAllListeners();
                stepOneHandAnimator.removeAllUpdateListeners();
                stepOneHandAnimator.cancel();
                stepOneHandAnimator = null;
            }
        }

        public View getView() {
            return rootView;
        }

        /**
         * Two fixed rows. Position 0 inflates a plain row, and position 1 inflates a row with the
         * hand image. Only position 1 reflects the selection.
         */
        public class StepTwoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            /**
             * -1 means no row is selected.
             */
            int selectedPosition = -1;
            class OptionViewHolder extends RecyclerView.ViewHolder {
                TextView optionView;

                OptionViewHolder(View itemView) {
                    super(itemView);
                    optionView = itemView.findViewById(R.id.miui_popup_permission_option);
                }
            }

            class OptionHandViewHolder extends RecyclerView.ViewHolder {
                TextView optionView;
                ImageView optionHand;

                OptionHandViewHolder(View itemView) {
                    super(itemView);
                    optionView = itemView.findViewById(R.id.miui_popup_permission_option);
                    optionHand = itemView.findViewById(R.id.option_hand);
                }
            }

            Context context;
            public StepTwoAdapter(Context c) {
                this.context = c;
            }

            /**
             * The selected flag is set in both directions because a recycled row would otherwise
             * keep a stale state.
             */
            private void bindOptionHandHolder(OptionHandViewHolder holder, int position) {
                holder.optionView.setText(context.getResources().getString(R.string.miui_allow));
                if (selectedPosition == position)
                    holder.itemView.setSelected(true);
                else
                    holder.itemView.setSelected(false);
            }

            private void bindOptionHolder(OptionViewHolder holder, int position) {
                holder.optionView.setText(context.getResources().getString(R.string.miui_deny));
            }

            /**
             * Notifies only on a change between -1 and a row. Going from -1 to 1 rebinds row 1,
             * and going from 1 to -1 also rebinds row 1. Setting 1 again rebinds nothing.
             */
            public void setSelectedPosition(int position) {
                int oldPos = selectedPosition;
                selectedPosition = position;
                if (oldPos == -1 && position != -1)
                    notifyItemChanged(position);
                else if (position == -1 && oldPos != -1)
                    notifyItemChanged(oldPos);
            }

            /**
             * Type 0 is the hand row, and only position 1 gets it. onCreateViewHolder and
             * onBindViewHolder rely on this mapping for their casts.
             */
            @Override
            public int getItemViewType(int position) {
                if (position == 1)
                    return 0;
                return 1;
            }

            /**
             * The default returns NO_ID as long as stable ids are not enabled.
             */
            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                int type = getItemViewType(position);
                if (type == 0)
                    bindOptionHandHolder((OptionHandViewHolder)holder, position);
                else
                    bindOptionHolder((OptionViewHolder)holder, position);
            }

            @Override
            public int getItemCount() {
                // Fixed at two; the rows come from resources, not from any data set.
                return 2;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                if (viewType == 0) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.miui_popup_permission_item_step2, parent, false);
                    holder = new OptionHandViewHolder(v);
                } else {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.miui_popup_permission_item_step2_nohand, parent, false);
                    holder = new OptionViewHolder(v);
                }
                return holder;
            }
        }

        /**
         * Three fixed rows. Positions 0 and 2 are text rows, and position 1 is the hand row that
         * the first pulse selects.
         */
        public class StepOneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            int selectedPosition = -1;
            class TextViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;
                TextView descView;

                TextViewHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(R.id.miui_popup_permission_title);
                    descView = itemView.findViewById(R.id.miui_popup_permission_desc);
                }
            }

            class HandViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;
                TextView descView;
                ImageView handImage;

                HandViewHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(R.id.miui_popup_permission_title);
                    descView = itemView.findViewById(R.id.miui_popup_permission_desc);
                    handImage = itemView.findViewById(R.id.hand);
                }
            }

            Context context;
            public StepOneAdapter(Context c) {
                this.context = c;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 1)
                    return 0;
                return 1;
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            /**
             * Each text row uses the same string for both its title and its description.
             */
            private void bindTextHolder(TextViewHolder holder, int position) {
                holder.titleView.setText(context.getResources().getString(R.string.other_settings));
                holder.descView.setText(context.getResources().getString(R.string.other_settings));
            }

            private void bindHandHolder(HandViewHolder holder, int position) {
                holder.titleView.setText(context.getResources().getString(R.string.miui_popup_permission));
                holder.descView.setText(context.getResources().getString(R.string.miui_popup_permission));
                // Set both ways so that a recycled hand row never keeps an old selected state.
                if (selectedPosition == position)
                    holder.itemView.setSelected(true);
                else
                    holder.itemView.setSelected(false);
            }

            /**
             * Same rule as in the step-two adapter: only a change between -1 and a row triggers a
             * rebind.
             */
            public void setSelectedPosition(int position) {
                int oldPos = selectedPosition;
                selectedPosition = position;
                if (oldPos == -1 && position != -1)
                    notifyItemChanged(position);
                else if (position == -1 && oldPos != -1)
                    notifyItemChanged(oldPos);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
                int type = getItemViewType(pos);
                if (type == 0)
                    bindHandHolder((HandViewHolder)holder, pos);
                else
                    bindTextHolder((TextViewHolder)holder, pos);
            }

            @Override
            public int getItemCount() {
                // Fixed at three, which makes position 1 the middle row.
                return 3;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                // The hand layout is inflated only for view type 0, which getItemViewType gives to
                // position 1 alone.
                if (viewType == 0) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.miui_popup_permission_item_step1, parent, false);
                    holder = new HandViewHolder(v);
                } else {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.miui_popup_permission_item_step1_nohand, parent, false);
                    holder = new TextViewHolder(v);
                }
                return holder;
            }
        }
    }
}
