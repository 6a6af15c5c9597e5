/*
 * Shows a dialog with a title, an app name and icon, and a looping vector animation, and reports
 * how it was closed to a PermissionDialogListener. newInstance copies its arguments into fields
 * through restoreState, and onSaveInstanceState writes them back out, so onCreateDialog can
 * restore them after the fragment is recreated. The listener is held through a SoftReference, and
 * when it is missing onCreateDialog takes it from the hosting activity if that implements the
 * interface. Each way out (end button, start button, Back) notifies the listener with the dialog
 * id and content view, then releases the animation.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.lang.ref.SoftReference;

public class SimpleCloseDialogFragment extends DialogFragment
{
    /**
     * A soft reference can be cleared under memory pressure; onCreateDialog then takes the
     * listener from the activity again.
     */
    SoftReference<PermissionDialogListener> listenerRef;
    protected int dialogId;
    protected int positiveButtonText = R.string.common_dialog_ok;
    /**
     * -1 means no start button, so by default only the end button is shown.
     */
    protected int negativeButtonText = -1;
    String text;
    String appName;
    int iconId;
    CloseAnimationHolder closeView;

    private static final String ARG_DIALOG_ID = "dlg_id";
    private static final String ARG_TEXT = "dlg_text";
    private static final String ARG_APP_NAME = "dlg_app_name";
    private static final String ARG_ICON_ID = "dlg_icon_id";

    public static SimpleCloseDialogFragment newInstance(int dialogId, String text, String appName, int iconId, PermissionDialogListener listener)
    {
        SimpleCloseDialogFragment fragment = new SimpleCloseDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putString(ARG_TEXT, text);
        args.putString(ARG_APP_NAME, appName);
        args.putInt(ARG_ICON_ID, iconId);
        fragment.restoreState(args);
        fragment.setListener(listener);
        return fragment;
    }

    void restoreState(Bundle bundle)
    {
        dialogId = bundle.getInt(ARG_DIALOG_ID);
        text = bundle.getString(ARG_TEXT);
        appName = bundle.getString(ARG_APP_NAME);
        iconId = bundle.getInt(ARG_ICON_ID);
    }

    void saveState(Bundle bundle)
    {
        bundle.putInt(ARG_DIALOG_ID, dialogId);
        bundle.putString(ARG_TEXT, text);
        bundle.putString(ARG_APP_NAME, appName);
        bundle.putInt(ARG_ICON_ID, iconId);
    }

    /**
     * Builds the content view and keeps its vector animation running in a loop until release is
     * called.
     */
    class CloseAnimationHolder
    {
        View rootView;
        AppCompatImageView imageView;
        AnimatedVectorDrawableCompat animDrawable;

        public CloseAnimationHolder(Context context, String title, String appName, int iconId)
        {
            rootView = LayoutInflater.from(context).inflate(R.layout.simple_close_dlg, null);
            ((TextView)rootView.findViewById(R.id.permission_title)).setText(title);
            ((TextView)rootView.findViewById(R.id.app_name)).setText(appName);
            imageView = rootView.findViewById(R.id.anim_image);
            AppCompatImageView iconView = rootView.findViewById(R.id.app_icon);
            iconView.setImageResource(iconId);

            animDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.touch_close_anim);
            imageView.setImageDrawable(animDrawable);
            animDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    if(imageView != null) {// restart after delay
                        // Each run ends by scheduling a new start 1000 ms later, so the animation
                        // repeats with a one-second pause; once release has cleared imageView, no
                        // further restart is scheduled.
                        imageView.postDelayed(restartRunnable, 1000);
                    }
                }
            });
            animDrawable.start();
        }

        Runnable restartRunnable = new Runnable() {
            @Override
            public void run() {
                if(animDrawable != null) {
                    animDrawable.start();
                }
            }
        };

        public void release()
        {
            // Removing restartRunnable cancels a restart that is pending during the pause, so the
            // loop ends even when no run is in progress.
            if(imageView != null) {
                imageView.removeCallbacks(restartRunnable);
                imageView = null;
            }
            if(animDrawable != null && animDrawable.isRunning()) {
                animDrawable.clearAnimationCallbacks();
                animDrawable.stop();
                animDrawable = null;
            }
        }

        public View getView()
        {
            return rootView;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A recreated fragment has no listener set, so the activity is used when it implements the
        // interface.
        if(listenerRef == null || listenerRef.get() == null) {
            if(getActivity() instanceof PermissionDialogListener) {
                listenerRef = new SoftReference<>((PermissionDialogListener)getActivity());
            }
        }

        if(savedInstanceState != null) {
            // Saved values override the fields, because a fragment recreated by the framework does
            // not pass through newInstance.
            restoreState(savedInstanceState);
        }

        closeView = new CloseAnimationHolder(getContext(), text, appName, iconId);
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity()).setContentView(closeView.getView());

        if(positiveButtonText != -1) {
            builder.setEndButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listenerRef != null && listenerRef.get() != null) {
                        // The listener is called while the content view is still intact, before
                        // release stops its animation.
                        listenerRef.get().onDialogConfirmed(dialogId, closeView.getView());
                    }
                    if(closeView != null) {
                        closeView.release();
                        closeView = null;
                    }
                }
            });
        }

        if(negativeButtonText != -1) {
            builder.setStartButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listenerRef != null && listenerRef.get() != null) {
                        // Same order as the end button: notify first, then release the animation.
                        listenerRef.get().onDialogCancelled(dialogId, closeView.getView());
                    }
                    if(closeView != null) {
                        closeView.release();
                        closeView = null;
                    }
                }
            });
        }

        Dialog dlg = builder.create();
        // Back key reports a cancel and is consumed.
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed, so the dialog ignores Back-driven cancel; it reports a cancel
                // itself and then dismisses. Other keys reach the buttons.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onDialogCancelled(dialogId, closeView.getView());
                    }
                    if(closeView != null) {
                        closeView.release();
                        closeView = null;
                    }
                    // The dialog is dismissed by hand because the consumed Back key never reaches
                    // the default cancel handling.
                    dlg.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Disable touch outside event
        dlg.setCanceledOnTouchOutside(false);

        // Touch outside is disabled and Back is consumed, so only the buttons and this Back
        // handler close the dialog.
        return dlg;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    void setListener(PermissionDialogListener listener)
    {
        // Replaces any earlier listener, and the softly held reference may later read as null.
        listenerRef = new SoftReference<>(listener);
    }
}
