/*
 * Wraps a caller-supplied content view in a dialog whose buttons and back key report to a
 * PermissionDialogListener with the request code and that view. The constructors set all state.
 * onCreate dismisses the fragment when no view is present, and onCreateDialog builds a
 * start-aligned dialog in which -1 hides a button.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Fields are set only through the constructors and are not saved. After the system recreates the
 * fragment through the no-arg constructor, the view and listener are null, so it closes.
 */
public class CustomDialogFragment extends DialogFragment {

    int okTextRes = R.string.common_dialog_ok;
    int cancelTextRes = R.string.common_dialog_cancel;

    View contentView;
    PermissionDialogListener listener;
    int requestCode;

    public CustomDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state-loss variant lets the dismissal go through even if the fragment's state has
        // already been saved.
        if (contentView == null)
            dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialog.CustomDialogBuilder customDialogBuilder = new CustomDialog
                .CustomDialogBuilder(getActivity())
                .setContentView(contentView)
                .setStyle(CustomDialog.CustomDialogBuilder.POSITION_START);
        // OK is the second button and cancel the first, the reverse of ConfirmationDialogFragment.
        // Both buttons pass the content view to the listener.
        if (okTextRes != -1)
            customDialogBuilder.setSecondButton(okTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onDialogConfirmed(requestCode, contentView);
                }
            });

        if (cancelTextRes != -1)
            customDialogBuilder.setFirstButton(cancelTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onDialogCancelled(requestCode, contentView);
                }
            });
        final Dialog dialog = customDialogBuilder.create();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                  // Acts on key down only, so one back press reports one cancel.
                  // Back is handled even when the cancel button is hidden.
                  if (keyCode == KeyEvent.KEYCODE_BACK) {
                      if (event.getAction() == KeyEvent.ACTION_DOWN) {
                          if (listener != null)
                              listener.onDialogCancelled(requestCode, contentView);
                          dialog.dismiss();
                      }
                      return true;
                  }
                  return false;
            }
        });
        // Outside touches never close the dialog, so each close reaches the listener through a
        // button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public CustomDialogFragment(int requestCode, PermissionDialogListener listener, View contentView) {
        super();
        this.contentView = contentView;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * A text of -1 leaves that button off the dialog.
     */
    public CustomDialogFragment(int requestCode, PermissionDialogListener listener, View contentView, int okTextRes, int cancelTextRes) {
        super();
        this.contentView = contentView;
        this.listener = listener;
        this.requestCode = requestCode;
        this.okTextRes = okTextRes;
        this.cancelTextRes = cancelTextRes;
    }
}
