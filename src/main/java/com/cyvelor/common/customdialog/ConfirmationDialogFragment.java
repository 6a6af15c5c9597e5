/*
 * Shows a confirmation dialog with a message and up to two buttons, and reports the choice by
 * request id to a PermissionDialogListener. The factory methods put the settings in a Bundle and
 * apply them through restoreArgs. onSaveInstanceState writes them back with saveArgs, and
 * onCreateDialog reads them again when the fragment is recreated. The listener sits in a static
 * soft reference shared by all instances, so the last one set wins. If that reference is empty
 * when the dialog is built, the hosting activity is used if it implements the listener. A button
 * text of -1 hides that button.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.SoftReference;

public class ConfirmationDialogFragment extends DialogFragment {

    private static final String KEY_ID = "dlg_id";
    private static final String KEY_OK_ID = "dlg_ok_id";
    private static final String KEY_CANCEL_ID = "dlg_cancel_id";
    private static final String KEY_MESSAGE = "dlg_message";

    int requestId;
    int okTextRes = R.string.common_dialog_ok;
    int cancelTextRes = R.string.common_dialog_cancel;
    String message;

    /**
     * Static, so a new instance or setListener replaces the listener for every dialog of this
     * class. Each use checks get() for null, because a soft reference may be cleared under memory
     * pressure.
     */
    static SoftReference<PermissionDialogListener> listenerRef;

    /**
     * Only the request id and message are stored, so the buttons keep the default OK and Cancel
     * texts.
     */
    public static ConfirmationDialogFragment newInstance(int requestId, PermissionDialogListener listener, String message) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        args.putInt(KEY_ID, requestId);
        args.putString(KEY_MESSAGE, message);
        fragment.restoreArgs(args);
        return fragment;
    }

    /**
     * Passing -1 for either text hides that button; with cancel hidden, the back key does nothing.
     */
    public static ConfirmationDialogFragment newInstanceWithButtons(int requestId, PermissionDialogListener listener, String message, int okTextRes, int cancelTextRes) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        args.putInt(KEY_ID, requestId);
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_OK_ID, okTextRes);
        args.putInt(KEY_CANCEL_ID, cancelTextRes);
        fragment.restoreArgs(args);
        return fragment;
    }

    /**
     * Missing button keys leave the current values, so the default texts survive a bundle from
     * newInstance. A missing id reads as 0.
     */
    void restoreArgs(Bundle args) {
        requestId = args.getInt(KEY_ID);
        message = args.getString(KEY_MESSAGE);
        if (args.containsKey(KEY_OK_ID))
            okTextRes = args.getInt(KEY_OK_ID);
        if (args.containsKey(KEY_CANCEL_ID))
            cancelTextRes = args.getInt(KEY_CANCEL_ID);
    }

    /**
     * All four values are written, so a restore after recreation keeps custom button texts and any
     * -1 hidden markers.
     */
    void saveArgs(Bundle args) {
        args.putInt(KEY_ID, requestId);
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_OK_ID, okTextRes);
        args.putInt(KEY_CANCEL_ID, cancelTextRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity takes over only when nothing is held, for example after recreation cleared
        // the soft reference.
        if ((listenerRef == null || listenerRef.get() == null) && getActivity() instanceof PermissionDialogListener)
            listenerRef = new SoftReference<>((PermissionDialogListener) getActivity());

        // A recreated fragment's fields start at their defaults, so the saved bundle must restore
        // them before the dialog is built.
        if (savedInstanceState != null) {
            restoreArgs(savedInstanceState);
        }
        CustomDialog.CustomDialogBuilder customDialogBuilder = new CustomDialog
                .CustomDialogBuilder(getActivity())
                .setMessage(message);
        // OK is the first button and reports confirmation with a null view.
        if (okTextRes != -1)
            customDialogBuilder.setFirstButton(okTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listenerRef != null && listenerRef.get() != null)
                        listenerRef.get().onDialogConfirmed(requestId, null);
                }
            });

        if (cancelTextRes != -1)
            customDialogBuilder.setSecondButton(cancelTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listenerRef != null && listenerRef.get() != null)
                        listenerRef.get().onDialogCancelled(requestId, null);
                }
            });
        final Dialog dialog = customDialogBuilder.create();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back counts as cancel only while a cancel button is shown. The listener fires on
                // key down only, so one press reports once.
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelTextRes != -1) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listenerRef != null && listenerRef.get() != null)
                            listenerRef.get().onDialogCancelled(requestId, null);
                        dialog.dismiss();
                    }
                }
                // Consumes back, so it never closes the dialog when cancel is hidden; other keys
                // reach the buttons.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Outside touches do not close the dialog, so closing comes through the buttons or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveArgs(outState);
    }

    /**
     * Writes the shared static reference, so it affects every instance of this class.
     */
    void setListener(PermissionDialogListener listener) {
        listenerRef = new SoftReference<>(listener);
    }
}
