/*
 * Shows a Material dialog whose text field is prefilled with the file's name without its
 * extension. Pressing OK passes the edited text and the dialog to the callback, and Cancel closes
 * it without calling back.
 */
package com.cyvelor.voicerecorder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import kotlin.Unit;

public class RenameDialogHelper {
 
    public interface RenameCallback {
        /**
         * Returns Kotlin Unit to match the dialog's Kotlin API; showRenameDialog ignores the
         * result.
         */
        Unit onRename(MaterialDialog dlg, String name);
    }
 
    public static void showRenameDialog(AppCompatActivity activity, String filePath, RenameCallback callback) {
       // Inflated without a parent because the dialog hosts it as its custom view.
       ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.rename_layout, null);
       EditText filename = (EditText) layout.findViewById(R.id.rename_edit);
       filename.setText(RecordDetailActivity.getFileNameWithoutExtension(filePath));
       MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
       dlg.cornerRadius(null, R.dimen.material_dlg_raius);
       // The text is read at click time, so edits made in the dialog are included; returning null
       // completes the Kotlin Unit-returning listener.
       dlg.positiveButton(R.string.common_dialog_ok, null, (MaterialDialog dialog) -> {
          callback.onRename(dialog, filename.getText().toString());
          return null;
       });
       dlg.negativeButton(R.string.common_dialog_cancel, null, null);
       DialogCustomViewExtKt.customView(dlg, null, layout, true, false, false, false).show();
    }
}
