/*
 * Robolectric tests for the promoted-app wall and for the exit dialog's promotion list. Packages
 * are marked installed through the shadow package manager with an ACTION_MAIN activity, and the
 * tests check that installed packages and this app drop out of the list. A tap is checked on both
 * sides: a per-package counter in default preferences and the store page intent. A static of
 * AppWallSettings is reset after each test so its value is not carried into the next one.
 */
package com.cyvelor.common.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    @After
    public void dropCachedSettings() {
        ReflectionHelpers.setStaticField(AppWallSettings.class, "mSp", null);
    }

    /** Installs a package the way isPackageInstalled looks for it: with an ACTION_MAIN activity. */
    private static void install(String pkg) throws Exception {
        // Uses the application's package manager, the same one that activities built later in the
        // test query.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
    }

    @Test
    public void wallListsAppsNotInstalledAndATapCountsAndOpensTheStore() throws Exception {
        // Installed before the wall opens, so it must be filtered out of the list.
        install(AppWallAdapter.QR_SCANNER_PACKAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // openAppWall stores a show time and starts the wall activity.
        CommonUtilities.openAppWall(caller);
        Intent open = shadowOf(caller).getNextStartedActivity();
        // A positive value means a show time was stored.
        assertTrue(AppWallSettings.getLastAppWallShowTime(caller) > 0);

        // The wall is built from the exact intent that openAppWall started.
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class, open).setup().get();
        ListView list = wall.findViewById(R.id.promote_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(wall.adapter.getPackageAt(i));
        assertFalse(shown.contains(wall.getPackageName()));
        assertFalse(shown.contains(AppWallAdapter.QR_SCANNER_PACKAGE));
        assertTrue(shown.contains(AppWallAdapter.CALL_BLOCKER_PACKAGE));
        // The phone cleaner package is expected at the top of the list.
        assertEquals(AppWallAdapter.PHONE_CLEANER_PACKAGE, shown.get(0));

        String tapped = shown.get(1);
        // Uses a real row view at position 1 with id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The counter key is the prefix plus the package, starting from 0, so one tap gives 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(wall).getInt("promo_app_click_count_" + tapped, 0));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + tapped),
                shadowOf(wall).getNextStartedActivity().getData());

        wall.findViewById(R.id.back_btn).performClick();
        // The back button finishes the wall.
        assertTrue(wall.isFinishing());
    }

    @Test
    public void exitDialogDropsTheListWhenEveryCountedAppIsInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The promoted packages that the count covers; installing them one at a time should lower
        // the count by one at each step.
        String[] counted = {AppWallAdapter.QR_SCANNER_PACKAGE, AppWallAdapter.CALL_BLOCKER_PACKAGE,
                AppWallAdapter.BLUE_LIGHT_FILTER_PACKAGE, AppWallAdapter.SHAKE_FLASHLIGHT_PACKAGE,
                AppWallAdapter.TASK_KILLER_PACKAGE, AppWallAdapter.VOICE_CALL_RECORDER_PACKAGE,
                AppWallAdapter.EASY_VOLUME_CONTROL_PACKAGE, AppWallAdapter.ONE_TOUCH_LOCK_PACKAGE,
                AppWallAdapter.SCREENSHOT_PACKAGE, AppWallAdapter.APPS_LOCKER_PACKAGE,
                AppWallAdapter.VOICE_CHANGER_PACKAGE, AppWallAdapter.AUDIO_CUTTER_PACKAGE};
        for (int i = 0; i < counted.length; i++) {
            // Before counted[i] is installed, i packages are already in, which leaves length - i
            // missing: 12 at the start and 1 before the last.
            assertEquals(counted.length - i, AppWallAdapter.countMissingPromoApps(context));
            install(counted[i]);
        }
        // This app itself (the voice recorder) is never counted, so nothing is left.
        assertEquals(0, AppWallAdapter.countMissingPromoApps(context));

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = CommonUtilities.createExitConfirmDialog(a, true);
        dialog.show();
        // With nothing missing, the dialog has no promote list view at all.
        assertNull(dialog.findViewById(R.id.promote_list));
        dialog.findViewById(R.id.startButton).performClick();
        // startButton finishes the calling activity.
        assertTrue(a.isFinishing());
    }
}
