/*
 * Forwards every call to MaterialDialogHelper's message dialog, with the animation kept on and no
 * icon or title. Button callbacks are Kotlin Function1 values returning Unit, the form
 * MaterialDialog's buttons take.
 */
package com.cyvelor.common.materialdlg;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.common.customdialog.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Short forms of MaterialDialogHelper's message dialog.
 */
public class DialogUtils {

    /**
     * Returns Unit so that listener::onConfirm can stand where a Function1 is expected.
     */
    public interface OnConfirmListener {
        Unit onConfirm(MaterialDialog dialog);
    }

    public static void showDialog(Activity activity, int messageResId, int positiveResId, int negativeResId,
            Function1<? super MaterialDialog, Unit> onPositive, Function1<? super MaterialDialog, Unit> onNegative)
    {
        MaterialDialogHelper.showMessageDialog(activity, messageResId, positiveResId, negativeResId, onPositive, onNegative);
    }

    public static void showMessageDialog(Activity activity, String message, int positiveResId, int negativeResId,
            Function1<? super MaterialDialog, Unit> onPositive, Function1<? super MaterialDialog, Unit> onNegative)
    {
        // The two -1 values are the icon and title ids, which the helper then leaves out.
        MaterialDialogHelper.showMessageDialog(activity, MaterialDialogHelper.AnimationMode.AnimON, message, -1, -1,
                positiveResId, negativeResId, onPositive, onNegative);
    }

    /**
     * Asks whether to exit; Exit hands the dialog to the listener, Cancel only closes it.
     */
    public static void showExitDialog(Activity activity, OnConfirmListener listener)
    {
        // The message and both button labels come from the library's own string resources.
        showDialog(activity, R.string.common_exit_confirm, R.string.common_dialog_exit, R.string.common_dialog_cancel,
                listener::onConfirm, null);
    }
}
