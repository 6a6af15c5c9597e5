/*
 * Gives activities one shared spinner progress dialog and short on-screen messages. Show calls
 * reuse an open dialog and only change its text, while dismissProgressDialog closes it and clears
 * the field so the next show builds a new one. Resource-id overloads look up the string and pass
 * it on to the String versions. Messages go to a Snackbar on the content view, or to a Toast when
 * that view is missing.
 */
package com.cyvelor.voicerecorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvelor.common.LanguageActivity;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends LanguageActivity {
    /**
     * Null means no dialog is open; while it is set, every show call reuses it.
     */
    protected ProgressDialog progressDialog;

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            // Any Throwable from dismiss is swallowed, and the field is still cleared afterwards.
            try {
                progressDialog.dismiss();
            } catch (Throwable ignored) {
            }
            progressDialog = null;
        }
    }

    protected void showProgressDialog(int message_id) {
        final String message = getResources().getString(message_id);
        showProgressDialog(message);
    }

    protected void showProgressDialog(int message_id, DialogInterface.OnCancelListener listener) {
        final String message = getResources().getString(message_id);
        showProgressDialog(message, listener);
    }

    protected void showProgressDialog(@NonNull final String message) {
        if (progressDialog != null) {
            updateProgressMessage(message);
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back presses and outside touches cannot close it; it stays until
            // dismissProgressDialog runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void showProgressDialog(@NonNull final String message, DialogInterface.OnCancelListener listener) {
        // An existing dialog keeps the cancel behaviour it was built with, so the listener passed
        // here is dropped.
        if (progressDialog != null) {
            updateProgressMessage(message);
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Left cancelable here so the user can cancel and the listener runs; a cancelled
            // dialog is let go, so the next show call builds a fresh one.
            progressDialog.setOnCancelListener(dialog -> {
                // The field is cleared before the listener runs, so a show call made from the
                // listener builds a new dialog.
                progressDialog = null;
                if (listener != null)
                    listener.onCancel(dialog);
            });
            progressDialog.show();
        }
    }

    protected void showSnackbar(int resource_id) {
        final String hint = getResources().getString(resource_id);
        showSnackbar(hint);
    }

    protected void showSnackbar(@NonNull final String msg) {
        View coordinatorLayout = findViewById(android.R.id.content);
        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void updateProgressMessage(final String msg) {
        // With no open dialog this does nothing, and errors from setMessage are ignored.
        if (progressDialog != null) {
            try {
                progressDialog.setMessage(msg);
            } catch (Throwable ignored) {
            }
        }
    }
}
