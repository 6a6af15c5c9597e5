package com.cyvelor.common.customdialog;

/**
 * Receives the outcome of a DontShowNextTimeDialogFragment together with the state of its
 * "don't show again" box.
 */
public interface DontShowNextTimeListener {
	/**
	 * called when the OK button is pressed.
	 * @param requestCode the code the dialog was created with
	 * @param dontShowAgain whether the box is checked
	 */
	void onOk(int requestCode, boolean dontShowAgain);

	/**
	 * called when the cancel or back button is pressed.
	 * @param requestCode the code the dialog was created with
	 * @param dontShowAgain whether the box is checked
	 */
	void onCancel(int requestCode, boolean dontShowAgain);
}
