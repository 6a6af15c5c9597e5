package com.cyvelor.common.customdialog;

import android.view.View;

/**
 * Receives the outcome of the permission and confirmation dialogs in this package; both methods
 * may receive a null view once the content was released, or when there is none.
 */
public interface PermissionDialogListener {
	/**
	 * called when the confirm button is pressed.
	 * @param dialogId the id for the dialog, as given when the dialog was created
	 * @param contentView root view of the dialog content, or null if already released
	 */
	void onDialogConfirmed(int dialogId, View contentView);

	/**
	 * called when the user pressed the cancel or back button.
	 * @param dialogId the id for the dialog, as given when the dialog was created
	 * @param contentView root view of the dialog content, or null if already released
	 */
	void onDialogCancelled(int dialogId, View contentView);
}
