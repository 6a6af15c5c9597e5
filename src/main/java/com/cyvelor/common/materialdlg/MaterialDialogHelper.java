package com.cyvelor.common.materialdlg;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The message dialog on MaterialDialog that the library's other dialog helpers share.
 */
public class MaterialDialogHelper {

    /**
     * AnimOff shows the dialog without its window animation; AnimON keeps the dialog's own.
     */
    public enum AnimationMode {
        AnimON,
        AnimOff
    }

    /**
     * Shows the message with an optional icon and title. An icon, title or button id of -1 is
     * left out; a null callback only closes the dialog when its button is tapped.
     */
    public static void showMessageDialog(Activity activity, AnimationMode mode, CharSequence message,
            int iconResId, int titleResId, int positiveResId, int negativeResId,
            Function1<? super MaterialDialog, Unit> onPositive, Function1<? super MaterialDialog, Unit> onNegative)
    {
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        if (iconResId != -1)
            dialog.icon(iconResId, null);
        if (titleResId != -1)
            dialog.title(titleResId, null);
        dialog.message(null, message, null);
        if (positiveResId != -1)
            dialog.positiveButton(positiveResId, null, onPositive);
        if (negativeResId != -1)
            dialog.negativeButton(negativeResId, null, onNegative);
        if (mode == AnimationMode.AnimOff && dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(0);
        dialog.show();
    }

    public static void showMessageDialog(Activity activity, int messageResId, int positiveResId, int negativeResId,
            Function1<? super MaterialDialog, Unit> onPositive, Function1<? super MaterialDialog, Unit> onNegative)
    {
        showMessageDialog(activity, AnimationMode.AnimON, activity.getString(messageResId), -1, -1,
                positiveResId, negativeResId, onPositive, onNegative);
    }

    public static void showConfirmDialog(Activity activity, int messageResId, int positiveResId, int negativeResId,
            Function1<? super MaterialDialog, Unit> onPositive, Function1<? super MaterialDialog, Unit> onNegative)
    {
        showMessageDialog(activity, messageResId, positiveResId, negativeResId, onPositive, onNegative);
    }

    public static void showPromptDialog(Activity activity, int messageResId, int positiveResId, int negativeResId,
            Function1<? super MaterialDialog, Unit> onPositive, Function1<? super MaterialDialog, Unit> onNegative)
    {
        showMessageDialog(activity, messageResId, positiveResId, negativeResId, onPositive, onNegative);
    }
}
