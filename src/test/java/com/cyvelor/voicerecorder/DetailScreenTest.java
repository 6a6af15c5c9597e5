/*
 * Exercises the recording detail screen with a 2048-byte file that ShadowMediaPlayer reports as
 * 65-second media ready at once. setUp clears FileProvider's static cache, then writes the file
 * into the app's save folder. open() launches the screen with the "path" extra and, optionally,
 * "play", then idles. Helpers click a view and return the newest dialog, press a MaterialDialog
 * action, and read which drawable the play button shows. Time moves only through idle(ms), so
 * playback progress and completion are driven by advancing the main looper's clock.
 */
package com.cyvelor.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** The detail screen (job 7): details, playback, rename, delete, share, hand-offs, review prompt. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /**
     * 65000 ms is 1 min 5 s, which is why the duration text is built from unit_ms with 1 and 5.
     */
    private static final int LENGTH_MS = 65000;

    private Application app;
    private File dir;
    private File record;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, but each test gets new app folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The folder the app records into from Android 10 on.
        dir = new File(Utilities.getSaveFileDir(app, false));
        record = mediaFile("talk.mp3");
        try (FileOutputStream out = new FileOutputStream(record)) {
            // Writes 2048 zero bytes to match prettyBytes(2048) in the detail text; the content is
            // never played, since the player takes its length from the registered MediaInfo.
            out.write(new byte[2048]);
        }
    }

    private File mediaFile(String name) {
        File file = new File(dir, name);
        // Registers by absolute path with a preparation delay of 0. Rename targets are registered
        // too, so a renamed file can still be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        return file;
    }

    private RecordDetailActivity open(boolean play) {
        Intent intent = new Intent(app, RecordDetailActivity.class).putExtra("path", record.getAbsolutePath());
        if (play)
            intent.putExtra("play", true);
        RecordDetailActivity activity = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
        // idle(0) runs tasks due now, such as the zero-delay preparation, without moving the
        // clock.
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(RecordDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(RecordDetailActivity activity) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with the R.drawable ids.
        return shadowOf(((ImageButton) activity.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId();
    }

    private static MaterialDialog click(RecordDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
        // The cast assumes the click opened a MaterialDialog. If nothing opened, this returns an
        // earlier dialog or null.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog, WhichButton button) {
        DialogActionExtKt.getActionButton(dialog, button).performClick();
        idle(0);
    }

    @Test
    public void showsNameFolderSizeAndDuration() {
        RecordDetailActivity activity = open(false);
        // The folder part is the app_private_path string because the file sits in the app's own
        // save folder.
        assertEquals(app.getString(R.string.detail_fmt, "talk.mp3", app.getString(R.string.app_private_path),
                Utilities.prettyBytes(2048)), text(activity, R.id.detail_text));
        assertEquals(app.getString(R.string.duration_fmt, app.getString(R.string.unit_ms, 1, 5)),
                text(activity, R.id.duration_text));
    }

    @Test
    public void playPauseSeekAndCompletion() {
        RecordDetailActivity activity = open(false);
        SeekBar slider = activity.findViewById(R.id.slider);
        assertEquals(R.drawable.play_icon, icon(activity));
        // Two seconds of idling while playing should move the seek bar to at least 1000 ms; the
        // lower bound leaves slack for how progress updates are scheduled.
        activity.findViewById(R.id.play_btn).performClick();
        idle(2000);
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.pause_icon, icon(activity));
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertTrue(slider.getProgress() >= 1000);

        activity.findViewById(R.id.play_btn).performClick();
        assertFalse(activity.player.isPlaying());
        assertEquals(R.drawable.play_icon, icon(activity));

        // Dragging the seek bar moves the position and shows it against the total.
        activity.onProgressChanged(slider, 60000, true);
        idle(0);
        assertEquals(60000, activity.player.getPosition());
        assertEquals(app.getString(R.string.unit_ms, 1, 0) + "/" + app.getString(R.string.unit_ms, 1, 5),
                text(activity, R.id.duration_text));

        // Played to the end, the screen shows the duration again.
        activity.findViewById(R.id.play_btn).performClick();
        idle(6000);
        assertFalse(activity.player.isPlaying());
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertEquals(app.getString(R.string.duration_fmt, app.getString(R.string.unit_ms, 1, 5)),
                text(activity, R.id.duration_text));
    }

    @Test
    public void playFlagStartsPlaybackOncePrepared() {
        // With "play" set and a preparation delay of 0, playback is already running when open()
        // returns.
        RecordDetailActivity activity = open(true);
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.pause_icon, icon(activity));
    }

    @Test
    public void renameToNewNameAndNotOntoExistingOne() throws Exception {
        RecordDetailActivity activity = open(false);
        File taken = mediaFile("taken.mp3");
        // taken.mp3 exists and is empty, so a length of 0 afterwards proves the refused rename
        // left it alone. meeting.mp3 only gets media info, not a file.
        taken.createNewFile();
        mediaFile("meeting.mp3");

        MaterialDialog dialog = click(activity, R.id.rename_btn);
        EditText edit = DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.rename_edit);
        // The field shows the name without its extension, and the typed name gets .mp3 back, as
        // meeting.mp3 shows below.
        assertEquals("talk", edit.getText().toString());
        edit.setText("taken");
        press(dialog, WhichButton.POSITIVE);
        assertEquals(app.getString(R.string.file_overritten_confirm), ShadowToast.getTextOfLatestToast());
        assertTrue(record.exists());
        assertEquals(0, taken.length());

        dialog = click(activity, R.id.rename_btn);
        edit = DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.rename_edit);
        edit.setText("meeting");
        press(dialog, WhichButton.POSITIVE);
        assertFalse(record.exists());
        // The 2048 bytes moved with the rename, and the detail text now names the new file.
        assertEquals(2048, new File(dir, "meeting.mp3").length());
        assertTrue(text(activity, R.id.detail_text).contains("meeting.mp3"));
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndCloses() {
        RecordDetailActivity activity = open(false);
        // Confirming the delete dialog removes the file and finishes the screen.
        press(click(activity, R.id.del_btn), WhichButton.POSITIVE);
        assertFalse(record.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsContentUri() {
        RecordDetailActivity activity = open(false);
        activity.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI authority is the package name, so the file goes out through FileProvider rather
        // than as a file path.
        assertEquals(app.getPackageName(), uri.getAuthority());
    }

    @Test
    public void handOffWhenInstalledElseOfferStorePage() {
        ComponentName changer = new ComponentName("com.androidrocker.voicechanger",
                "com.androidrocker.voicechanger.ResultActivity");
        // Registers the handoff app with an ACTION_MAIN filter, so the screen finds it installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(changer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(changer, new IntentFilter(Intent.ACTION_MAIN));
        RecordDetailActivity activity = open(false);

        activity.findViewById(R.id.voice_changer_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(changer, started.getComponent());
        // The intent targets that component directly and carries a content URI in EXTRA_STREAM.
        assertEquals("content", ((Uri) started.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // The audio cutter is not registered, so the screen asks to install it; the positive
        // button opens a page whose URI names that package.
        activity.findViewById(R.id.audio_cutter_btn).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.install_audio_cutter_prompt), shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString()
                .contains("com.androidrocker.audiocutter"));
    }

    @Test
    public void leavingAsksForReviewOnFirstAndFourthTimeWhilePromptIsOn() {
        // With prompting off, leaving never shows a dialog.
        AppSettings.setPromptReview(app, false);
        assertClosesWithoutPrompt();
        // Resetting the count makes the next leave the first of the sequence; it prompts, the
        // second and third do not, and the fourth prompts again.
        AppSettings.setRecordCount(app, 0);
        AppSettings.setPromptReview(app, true);

        RecordDetailActivity activity = open(false);
        Dialog before = ShadowDialog.getLatestDialog();
        MaterialDialog review = click(activity, R.id.back_btn);
        // A dialog from an earlier screen can still be the latest, so identity shows that a new
        // one appeared.
        assertNotSame(before, review);
        assertFalse(activity.isFinishing());
        // Declining closes the screen but leaves prompting on, which is why the fourth leave asks
        // again.
        press(review, WhichButton.NEGATIVE);
        assertTrue(activity.isFinishing());

        assertClosesWithoutPrompt();
        assertClosesWithoutPrompt();

        activity = open(false);
        review = click(activity, R.id.back_btn);
        // Accepting turns prompting off and opens a page whose URI contains the app's package
        // name.
        press(review, WhichButton.POSITIVE);
        assertFalse(AppSettings.shouldPromptReview(app));
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains(app.getPackageName()));
    }

    private void assertClosesWithoutPrompt() {
        RecordDetailActivity activity = open(false);
        // If the latest dialog is the same object after back, no dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.back_btn).performClick();
        idle(0);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
