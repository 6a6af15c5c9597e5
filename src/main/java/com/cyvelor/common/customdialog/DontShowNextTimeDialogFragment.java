/*
 * Shows a message with a tappable "don't show again" check image and two buttons. It reports the
 * choice and the check state to a DontShowNextTimeListener along with the request code. The
 * constructors set the message, listener, request code, starting check state and optional button
 * texts; none of these are saved to a bundle. onCreateDialog inflates the layout, draws the check
 * image from dontShowAgain and builds the dialog, with -1 hiding a button. Tapping the image flips
 * dontShowAgain, and the buttons and back key read it when pressed, so the listener gets the state
 * at that moment.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

public class DontShowNextTimeDialogFragment extends DialogFragment {

    int okTextRes = R.string.common_dialog_ok;
    int cancelTextRes = R.string.common_dialog_cancel;

    String message;
    DontShowNextTimeListener listener;
    int requestCode;
    /**
     * The current check state starts at the constructor value and flips on each tap.
     */
    boolean dontShowAgain;

    public DontShowNextTimeDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, and the builder receives it through setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.csd_dont_show_dlg, null);
        final AppCompatImageView checkBox = view.findViewById(R.id.csd_dont_show_checkbox);
        // Drawing from the stored state makes the first image match the starting value; true shows
        // the checked drawable.
        if (dontShowAgain)
            checkBox.setImageResource(R.drawable.csd_ic_check_box);
        else
            checkBox.setImageResource(R.drawable.csd_ic_check_box_blank);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the field rather than a local, so callbacks report the current state. For
                // example, starting false, two taps report false.
                dontShowAgain = !dontShowAgain;
                if (dontShowAgain)
                    checkBox.setImageResource(R.drawable.csd_ic_check_box);
                else
                    checkBox.setImageResource(R.drawable.csd_ic_check_box_blank);
            }
        });
        ((TextView) view.findViewById(R.id.csd_msg_title)).setText(message);
        CustomDialog.CustomDialogBuilder customDialogBuilder = new CustomDialog
                .CustomDialogBuilder(getActivity())
                .setContentView(view)
                .setStyle(CustomDialog.CustomDialogBuilder.POSITION_START);
        // OK is first and cancel second, and each passes the check state at click time.
        if (okTextRes != -1)
            customDialogBuilder.setFirstButton(okTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onOk(requestCode, dontShowAgain);
                }
            });

        if (cancelTextRes != -1)
            customDialogBuilder.setSecondButton(cancelTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onCancel(requestCode, dontShowAgain);
                }
            });
        final Dialog dialog = customDialogBuilder.create();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back calls onCancel on key down only, so one press gives one callback, even when
                // the cancel button is hidden.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listener != null)
                            listener.onCancel(requestCode, dontShowAgain);
                        dialog.dismiss();
                    }
                }
                // Consumes back only; other keys reach the buttons.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Outside touches are ignored, so the dialog never closes by touch without a listener
        // call.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public DontShowNextTimeDialogFragment(int requestCode, DontShowNextTimeListener listener, String message, boolean dontShowAgain) {
        super();
        this.message = message;
        this.listener = listener;
        this.requestCode = requestCode;
        this.dontShowAgain = dontShowAgain;
    }

    /**
     * A text of -1 leaves that button off the dialog.
     */
    public DontShowNextTimeDialogFragment(int requestCode, DontShowNextTimeListener listener, String message, int okTextRes, int cancelTextRes, boolean dontShowAgain) {
        super();
        this.message = message;
        this.listener = listener;
        this.requestCode = requestCode;
        this.okTextRes = okTextRes;
        this.cancelTextRes = cancelTextRes;
        this.dontShowAgain = dontShowAgain;
    }
}
