/*
 * Drives OptionsActivity under Robolectric by clicking rows of its options list by position and
 * checking what each row starts: an activity intent, a chooser, a web intent or a dialog whose
 * texts are read back. Each step that can post work to the main thread is followed by idle(), so
 * dialogs and started intents are in place before the asserts read them. The first test covers
 * titles, settings, language, share, privacy and about, the second covers feedback and rate, and
 * the third follows the recording-interrupted chain of dialogs and activity results.
 */
package com.cyvelor.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The options screen: its rows in order, each doing its work, and the web ad area. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OptionsScreenTest {

    /**
     * Runs main-looper tasks due within the next second, delayed ones included, so posted dialog
     * work finishes before a check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * setup() takes the activity through create, start and resume; idling afterwards lets the list
     * and the ad area fill in.
     */
    private static OptionsActivity start() {
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * getChildAt indexes the views the RecyclerView has laid out, not adapter positions, so a
     * position maps to the same row only while every row fits on screen; the tall screen qualifier
     * on the class keeps all eight rows laid out.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.options_list);
        return list.getChildAt(position);
    }

    private static void click(Activity activity, int position) {
        row(activity, position).performClick();
        idle();
    }

    /**
     * Collects the text of every TextView under the view, depth first, each followed by '|', so a
     * dialog whose title comes first gives a string starting with "Title|".
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Fails unless the most recent dialog is still showing, then returns the texts of its window's
     * decor view.
     */
    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Presses the positive action button of the latest dialog, which must be a MaterialDialog or
     * the cast fails.
     */
    private static void clickOk() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        idle();
    }

    @Test
    public void rowsInOrderEachOpeningItsScreenOrDialog() {
        OptionsActivity activity = start();
        String[] titles = {"Recording interrupted?", "Settings", "Language", "Feedback", "Rate us",
                "Share", "Privacy policy", "About"};
        RecyclerView list = activity.findViewById(R.id.options_list);
        // The adapter count catches extra rows that the title loop alone would not notice.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) row(activity, i).findViewById(R.id.tv_option)).getText().toString());
        // The fluid-wallpaper app is not installed, so the web ad page fills the ad area.
        ViewGroup ad = activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.findViewById(R.id.web_view) != null);

        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // later check sees only what the following click started.
        click(activity, 1);
        assertEquals(AudioFormatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, 2);
        assertTrue(latestDialogText().startsWith("Language|"));

        click(activity, 5);
        // Share wraps an ACTION_SEND intent in a chooser, and the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.cyvelor.voicerecorder"));

        click(activity, 6);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://policy.example/privacy-policy.html", privacy.getDataString());

        click(activity, 7);
        String about = latestDialogText();
        assertTrue(about, about.contains("Voice Recorder") && about.contains("1.0"));
    }

    @Test
    public void feedbackSendsMailAndRateOpensTheStoreOnce() {
        OptionsActivity activity = start();
        // Feedback and rate each show a dialog first, and only pressing OK starts the intent.
        click(activity, 3);
        clickOk();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());

        click(activity, 4);
        clickOk();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.cyvelor.voicerecorder"));
        // Null here shows the rate OK started just one activity, with nothing left queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordingInterruptedChainsAutoStartHintBatteryDialogAndLastHint() {
        OptionsActivity activity = start();
        // Row 0 opens a dialog naming the app, and OK on it starts the auto-start screen for a
        // result.
        click(activity, 0);
        assertTrue(latestDialogText().contains(activity.getString(R.string.voice_recorder_app_name)));
        clickOk();
        // The auto-start screen was opened for result REQUEST_AUTO_START; returning opens the
        // battery-optimisation dialog.
        Intent autoStart = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult delivers the result to the activity as if the started screen had closed;
        // idling then lets the next dialog appear.
        shadowOf(activity).receiveResult(autoStart, Activity.RESULT_OK, null);
        idle();
        // OK on the battery dialog starts the battery-optimisation settings for a result;
        // returning from it ends the chain with the further-hint dialog.
        clickOk();
        Intent battery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, battery.getAction());
        shadowOf(activity).receiveResult(battery, Activity.RESULT_OK, null);
        idle();
        assertTrue(latestDialogText().contains(activity.getString(R.string.interrupt_further_hint)));
    }
}
