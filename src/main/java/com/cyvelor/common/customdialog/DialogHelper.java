/*
 * Shows a DialogFragment only while the activity is live, adding it through a transaction that
 * tolerates saved state when the normal show path is skipped or throws.
 */
package com.cyvelor.common.customdialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cyvelor.common.commonutils.CommonUtilities;

public class DialogHelper {
	public static void showSafely(AppCompatActivity activity, DialogFragment dialogFragment, String tag) {
		// A destroyed, finishing or reconfiguring activity gets no dialog at all, and the caller
		// is not told.
		if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		if (CommonUtilities.isMarshmallowOrLater() && !CommonUtilities.isOreoOrLater()) {
			fm.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
		} else {
			if (!dialogFragment.isStateSaved()) {
				try {
					dialogFragment.show(fm, tag);
				} catch (Exception e) {
					fm.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
				}
			} else {
				// state already saved: show() would throw, so commit allowing state loss
				fm.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
			}
		}
	}
}
