/*
 * Runs the main screen against a real VoiceRecorderService bound through Robolectric, with audio
 * and storage permissions granted and recordings written as 16-byte files into the app's save
 * folder. The list order follows the stamps in the names, not the write order: record(OLD, NEW,
 * MID) still lists NEW, MID, OLD. Helpers find rows by adapter position, gather dialog text by
 * walking the decor view, confirm MaterialDialogs and pick context-menu entries by title. Each
 * test must start the screen through start() so that tearDown can destroy it and stop any
 * recording left running.
 */
package com.cyvelor.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.common.ExitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The main screen: start, the recordings list, selection with delete and send, the row menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String OLD = "2024-01-05 09-00-00.mp3";
    private static final String MID = "2024-02-10 08-30-00.mp3";
    private static final String NEW = "2024-03-01 18-15-00.mp3";

    private Application app;
    private File dir;
    private VoiceRecorderService service;
    /**
     * Set by start(). tearDown calls destroy on it, so a test that never calls start() would fail
     * there with a null pointer.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test gets new app folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no runtime permission request interrupts start or recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the service's binder for its component, so the activity's bindService connects
        // to this same instance and the tests can query service.isRecording() directly.
        service = Robolectric.setupService(VoiceRecorderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VoiceRecorderService.class), service.onBind(new Intent()));
        // The folder the app reads from Android 10 on (storage = false).
        dir = new File(Utilities.getSaveFileDir(app, false));
    }

    @After
    public void tearDown() {
        // Ends the counter's timer thread and any recording, so nothing runs on into later tests.
        controller.destroy();
        if (service.isRecording()) {
            service.stopRecording(false);
        }
    }

    private void record(String... names) throws Exception {
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // The content does not matter; only the files' presence and names are used.
                out.write(new byte[16]);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances a second so posted work from start, such as the service connection, runs before
        // any checks.
        idle();
        return controller.get();
    }

    private MainActivity startWithOpenList() {
        MainActivity activity = start();
        activity.findViewById(R.id.open_list_btn).performClick();
        idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.voice_records_list);
        // Throws if the row was not laid out, since findViewHolderForAdapterPosition then returns
        // null; the lists here are short enough to be laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowName(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.record_name)).getText().toString();
    }

    private static void back(MainActivity activity) {
        // Only a key-down is sent, and that is enough to trigger the screen's back handling.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Depth first: collects the text of every TextView in the tree, buttons included.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> dialogTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // Reads from the decor view so title, message and buttons all count, whatever layout the
        // dialog uses.
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void confirm(Dialog dialog) {
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        idle();
    }

    /** Picks an entry of the context menu that a long press or the options button opened. */
    private static void chooseMenuItem(String title) {
        // Entry titles come from the adapter items' toString. If the title is missing, indexOf
        // gives -1 and clickOnItem fails.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        shadowOf(menu).clickOnItem(titles.indexOf(title));
        idle();
    }

    @Test
    public void startsWithEmptyFolderAndShowsZeroRecords() {
        MainActivity activity = start();
        assertEquals("0 records", text(activity, R.id.counter));
        // Exactly one bound connection shows the screen bound the service while starting.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNotNull(activity.findViewById(R.id.ad_container));
    }

    @Test
    public void listOpensNewestFirstAndBackLeavesSelectionThenListThenAsksToExit() throws Exception {
        record(OLD, NEW, MID);
        MainActivity activity = start();
        assertEquals("3 records", text(activity, R.id.counter));
        View listParent = activity.findViewById(R.id.list_parent);
        // The list stays hidden until the open button is pressed.
        assertEquals(View.INVISIBLE, listParent.getVisibility());

        activity.findViewById(R.id.open_list_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, listParent.getVisibility());
        assertEquals(NEW, rowName(activity, 0));
        assertEquals(MID, rowName(activity, 1));
        assertEquals(OLD, rowName(activity, 2));

        activity.findViewById(R.id.multi_check_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_all).getVisibility());
        // Back unwinds in layers: first selection mode, then the list, and only then the exit
        // dialog.
        back(activity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_all).getVisibility());
        assertEquals(View.VISIBLE, listParent.getVisibility());
        back(activity);
        assertEquals(View.INVISIBLE, listParent.getVisibility());
        // Closing the list opens no dialog; only the next back does.
        assertNull(ShadowDialog.getLatestDialog());
        back(activity);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        confirm(exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileRecordingAsksToStopAndLeavesThroughExitActivity() {
        MainActivity activity = start();
        // Starts a real recording in the bound service.
        activity.findViewById(R.id.record_btn).performClick();
        idle();
        back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(dialog).contains(app.getString(R.string.exit_recording)));
        confirm(dialog);
        // Leaving goes through an ExitActivity intent and unbinds the service.
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Leaving stopped the recording: the file is finished and listed, the notification gone.
        assertFalse(service.isRecording());
        assertEquals(app.getString(R.string.record_count_fmt, 1), text(activity, R.id.counter));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void selectionModeDeletesTickedRowsAfterConfirm() throws Exception {
        record(OLD, MID, NEW);
        MainActivity activity = startWithOpenList();
        activity.findViewById(R.id.multi_check_button).performClick();
        idle();
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.check_image).getVisibility());

        // With nothing ticked, delete shows a toast and no dialog.
        activity.findViewById(R.id.delete_button).performClick();
        assertEquals(app.getString(R.string.no_records_selected), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Position 1 is MID because the list is newest first.
        row(activity, 1).findViewById(R.id.check_image).performClick();
        activity.findViewById(R.id.delete_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(dialog).contains("Delete 1 recordings?"));
        confirm(dialog);
        assertFalse(new File(dir, MID).exists());
        assertTrue(new File(dir, NEW).exists() && new File(dir, OLD).exists());
        assertEquals("2 records", text(activity, R.id.counter));
        // After deleting, the screen leaves selection mode.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_all).getVisibility());

        activity.findViewById(R.id.multi_check_button).performClick();
        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.delete_button).performClick();
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(0, dir.listFiles().length);
        assertEquals("0 records", text(activity, R.id.counter));
    }

    @Test
    public void sendOffersOneFileWithActionSendAndSeveralThroughShareTargets() throws Exception {
        record(OLD, NEW);
        ComponentName target = new ComponentName("com.example.share", "com.example.share.SendActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("audio/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        // AsyncTask work runs on the calling thread, so background work started by send completes
        // within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = startWithOpenList();
        activity.findViewById(R.id.multi_check_button).performClick();
        idle();

        activity.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.no_records_selected), ShadowToast.getTextOfLatestToast());

        row(activity, 0).findViewById(R.id.check_image).performClick();
        // One ticked file goes out as ACTION_SEND wrapped in a chooser; position 0 is NEW.
        activity.findViewById(R.id.send_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith(NEW));

        // Select all with NEW already ticked gives two files, which opens a dialog listing the one
        // registered target instead of a chooser.
        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.send_button).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView targets = DialogListExtKt.getRecyclerView(dialog);
        assertEquals(1, targets.getAdapter().getItemCount());
        // Tapping the target starts it directly with both content URIs and closes the dialog.
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(target, started.getComponent());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started.getAction());
        ArrayList<Uri> streams = started.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("content", streams.get(0).getScheme());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowMenuPlaysDeletesAndShares() throws Exception {
        record(OLD, NEW);
        MainActivity activity = startWithOpenList();

        // A long press on row 0, which is NEW, opens the menu; Play opens the detail screen with
        // its path and the play flag.
        row(activity, 0).performLongClick();
        chooseMenuItem(app.getString(R.string.play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(dir, NEW).getAbsolutePath(), play.getStringExtra("path"));
        assertTrue(play.getBooleanExtra("play", false));

        // The options button opens the same menu; Share sends OLD, the file in row 1.
        row(activity, 1).findViewById(R.id.row_options_button).performClick();
        chooseMenuItem(app.getString(R.string.common_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(OLD));

        row(activity, 0).findViewById(R.id.row_options_button).performClick();
        chooseMenuItem(app.getString(R.string.delete));
        // Deleting from the menu still needs the confirm dialog.
        confirm(ShadowDialog.getLatestDialog());
        assertFalse(new File(dir, NEW).exists());
        assertEquals("1 records", text(activity, R.id.counter));
    }

    @Test
    public void removalByPathKeepsTheOtherRows() throws Exception {
        record(OLD, MID, NEW);
        // The list is never opened, yet the adapter already holds all three rows.
        MainActivity activity = start();
        RecordListAdapter adapter = (RecordListAdapter)
                ((RecyclerView) activity.findViewById(R.id.voice_records_list)).getAdapter();
        // The first call removes MID; a path with no row leaves the list unchanged.
        adapter.removeByPath(new File(dir, MID).getAbsolutePath());
        adapter.removeByPath(new File(dir, "missing.mp3").getAbsolutePath());
        assertEquals(2, adapter.getItemCount());
        assertEquals(new File(dir, NEW).getAbsolutePath(), adapter.getPath(0));
        // The remaining rows keep their newest-first order.
        assertEquals(new File(dir, OLD).getAbsolutePath(), adapter.getPath(1));
    }
}
