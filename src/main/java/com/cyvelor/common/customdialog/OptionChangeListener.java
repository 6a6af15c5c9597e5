package com.cyvelor.common.customdialog;

/**
 * Reports option toggles; byUser tells user actions apart from programmatic changes.
 */
public interface OptionChangeListener {
	/*
	 * called when an option is enabled
	 */
	void onToggleEnabled(int optionId, boolean byUser);

	/*
	 * called when an option is disabled
	 */
	void onToggleDisabled(int optionId, boolean byUser);
}
