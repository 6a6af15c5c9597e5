/*
 * Robolectric tests that drive CommonUtilities' dialogs and helper methods from a freshly set-up
 * activity and check the intents those helpers start. Each test builds its own activity, shows a
 * dialog, idles the main looper so the dialog is attached, clicks a button, and then pops the next
 * started activity from the activity's shadow. The dialog helpers read
 * ShadowDialog.getLatestDialog, so a dialog must be read before the next one is shown. Started
 * intents leave the shadow queue in order, so each check pops the intent that the preceding action
 * produced.
 */
package com.cyvelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.common.appwall.AppWallAdapter;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {
    /**
     * Store page prefix. The tests compare whole URIs, so the package name appended to it must
     * match exactly.
     */
    private static final String WEB_STORE = "https://play.google.com/store/apps/details?id=";

    private AppCompatActivity activity() {
        // Each call returns a new activity driven through create, start and resume, so dialogs
        // have a window to attach to.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static MaterialDialog latestMaterialDialog() {
        // Idling first lets queued show calls run; without it the latest dialog could be an
        // earlier one or null. The cast fails if the latest dialog is not a MaterialDialog.
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickPositive(MaterialDialog dialog) {
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // Idling after the click lets anything the click posted run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aboutRateAndFeedbackDialogsShowAndAct() {
        AppCompatActivity a = activity();
        // The label that the about text and the mail subject are expected to contain.
        String label = a.getPackageManager().getApplicationLabel(a.getApplicationInfo()).toString();

        CommonUtilities.showAboutDialog(a, "SampleStudio", "help@example.com");
        TextView about = latestMaterialDialog().findViewById(com.afollestad.materialdialogs.R.id.md_text_message);
        String text = about.getText().toString();
        // Passing the text as the message means a failure prints the whole dialog text.
        assertTrue(text, text.contains(label) && text.contains("1.0") && text.contains("help@example.com"));

        // A one-element array lets the anonymous callback set a flag that the test can read
        // afterwards.
        boolean[] confirmed = {false};
        CommonUtilities.showConfirmWithCallback(a, new CommonUtilities.ConfirmCallback() {
            @Override public void onConfirm() { confirmed[0] = true; }
            @Override public void onCancel() { }
        });
        // Confirming both calls onConfirm and starts this package's store page, as the next two
        // assertions check.
        clickPositive(latestMaterialDialog());
        assertTrue(confirmed[0]);
        assertEquals(Uri.parse(WEB_STORE + a.getPackageName()), shadowOf(a).getNextStartedActivity().getData());

        CommonUtilities.showFeedbackDialog(a, "help@example.com");
        clickPositive(latestMaterialDialog());
        // The feedback dialog's positive button starts a SENDTO mail intent to the given address,
        // with the app label as the subject.
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        assertEquals(label, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void exitDialogListsPromotedAppsAndLeavesThroughExitActivity() {
        AppCompatActivity a = activity();
        // true is the variant that leaves through ExitActivity; false, tested below, only finishes
        // the caller.
        Dialog dialog = CommonUtilities.createExitConfirmDialog(a, true);
        dialog.show();
        ListView list = dialog.findViewById(R.id.promote_list);
        // Reads the package of the first promoted row so that the click counter key and the store
        // link can be predicted.
        String pkg = ((AppWallAdapter) list.getAdapter()).getPackageAt(0);
        // A null view is enough because the item click is identified by position 0.
        list.performItemClick(null, 0, 0);
        // The click is counted in default shared preferences under the prefix plus the package;
        // one click from 0 gives 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("promo_app_click_count_" + pkg, 0));
        assertEquals(Uri.parse(WEB_STORE + pkg), shadowOf(a).getNextStartedActivity().getData());

        dialog.findViewById(R.id.endButton).performClick();
        Intent exit = shadowOf(a).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // Masking with both flags checks that both are set and ignores any other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                exit.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // ExitActivity is already finishing once create returns.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());

        // Without exit, the Exit button closes only the calling screen.
        AppCompatActivity b = activity();
        Dialog screenOnly = CommonUtilities.createExitConfirmDialog(b, false);
        screenOnly.show();
        screenOnly.findViewById(R.id.endButton).performClick();
        assertTrue(b.isFinishing());
        // Nothing is started, so finishing b is the whole effect.
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void shareStoreAndSettingsHelpersFireTheirIntents() throws Exception {
        AppCompatActivity a = activity();
        String label = a.getPackageManager().getApplicationLabel(a.getApplicationInfo()).toString();

        // shareApp wraps an ACTION_SEND in a chooser, so the send intent is read back from
        // EXTRA_INTENT.
        CommonUtilities.shareApp(a);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(label) && text.contains(WEB_STORE + a.getPackageName()));

        // With the store app present, the market: link goes to it rather than to the web page.
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        // Registers a store activity with a VIEW filter for the market scheme so that intent
        // resolution finds a handler.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        pm.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        pm.addIntentFilterForActivity(store, market);
        // With a handler present, the market URI is started aimed at that component; the share
        // text above used the web URL instead.
        CommonUtilities.openMarketPage(a, "com.example.promoted");
        Intent storeIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(store, storeIntent.getComponent());
        assertEquals(Uri.parse("market://details?id=com.example.promoted"), storeIntent.getData());

        // The battery dialog's OK opens the optimisation settings for the caller's request code.
        CommonUtilities.showBatteryOptimizationDialogForResult(a, R.string.common_more_apps, R.drawable.call_recorder_logo, 7);
        clickPositive(latestMaterialDialog());
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, settings.intent.getAction());
        assertEquals(7, settings.requestCode);

        // The auto-start screen is picked by maker.
        ShadowBuild.setManufacturer("Xiaomi");
        // The maker is overridden on the shadow build, and openAutoStartSettings returns true
        // after starting the matching screen for result with request code 9.
        assertTrue(CommonUtilities.openAutoStartSettings(a, 9));
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent());

        // A stream written to a folder that is missing is dropped without an exception.
        File copy = new File(a.getFilesDir(), "copy.txt");
        // Reading the bytes back confirms that the stream was copied into the file.
        CommonUtilities.writeStreamToFile(copy, new ByteArrayInputStream("abc".getBytes()));
        assertEquals("abc", new String(Files.readAllBytes(copy.toPath())));
        // No assertion follows. The test passes as long as this call does not throw when the
        // parent folder is absent.
        CommonUtilities.writeStreamToFile(new File(a.getFilesDir(), "missing/copy.txt"), new ByteArrayInputStream("abc".getBytes()));
    }
}
