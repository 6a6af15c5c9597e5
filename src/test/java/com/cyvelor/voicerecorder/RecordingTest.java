/*
 * Exercises recording end to end under Robolectric: a generated tone feeds ShadowAudioRecord in
 * real time, MainActivity's record and pause buttons drive VoiceRecorderService, and the MP3 left
 * in the save directory is parsed frame by frame to check format, length and Xing count. The
 * service is created before each test and its binder registered, so MainActivity's bind reaches
 * it. Real sleeps give the recording thread audio to encode, while ShadowSystemClock.advanceBy
 * moves the clock behind the on-screen counter, so recorded length and shown time are checked
 * apart. Further tests cover an AudioRecord that cannot initialise, a denied permission, a file
 * path in a missing directory and a microphone that delivers nothing.
 */
package com.cyvelor.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * Jobs 2 and 3: recording from MainActivity through VoiceRecorderService and AudioRecorder into an
 * MP3 file, and pausing it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The instance whose binder MainActivity receives; tests also query it directly, as for the
     * amplitude.
     */
    private VoiceRecorderService service;

    /** Microphone stand-in: a tone of changing loudness, delivered in real time. */
    private static class Tone implements ShadowAudioRecord.AudioRecordSource {
        final int sampleRate;
        final int channels;
        /**
         * Frames handed out so far; tests read it from their own thread while the recording thread
         * advances it, hence the atomic.
         */
        final AtomicLong frames = new AtomicLong();

        Tone(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = channels;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // Samples arrive interleaved, so k / channels is the frame offset and all channels of
            // one frame get the same value of a 440 Hz sine.
            long t = frames.get();
            for (int k = 0; k < size; k++) {
                long n = t + k / channels;
                data[offset + k] = (short) (loudness(n) * Math.sin(2 * Math.PI * 440 * n / sampleRate));
            }
            frames.addAndGet(size / channels);
            try {
                // The sleep matches real time: 4096 stereo shorts at 22050 Hz are 2048 frames, and
                // 4096000 / 2 / 22050 gives 92 ms, so seconds slept in a test yield about as many
                // seconds of audio.
                Thread.sleep(size * 1000L / channels / sampleRate);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the reading thread can still see it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
            return size;
        }

        double loudness(long n) {
            // Switches between a loud and a quiet level every 2000 frames, so the audio is not
            // uniform, which the variable-bitrate test relies on to see more than one bitrate.
            return (n / 2000) % 2 == 0 ? 12000 : 300;
        }
    }

    /** An AudioRecord the system could not set up. */
    @Implements(AudioRecord.class)
    public static class ShadowBrokenAudioRecord {
        @Implementation
        protected int getState() {
            // Every AudioRecord under this shadow reports an uninitialised state, so starting a
            // recording takes the failure path tested below.
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    /** Sample rate, channel count and bitrate of each MP3 frame, and the Xing tag's frame count. */
    private static class Mp3 {
        /**
         * Each entry holds sample rate, channel count and bitrate in kbps, in that order.
         */
        final List<int[]> frames = new ArrayList<>();
        /**
         * Stays -1 when the first frame carries no Xing tag.
         */
        int xingFrames = -1;

        Mp3(File file) throws Exception {
            byte[] d = Files.readAllBytes(file.toPath());
            int pos = 0;
            // A leading ID3v2 tag is skipped: its size sits in bytes 6 to 9 at seven bits each,
            // and the 10-byte header is added on top.
            if (d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
                pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
            }
            // A final 128-byte block starting with "TA" is treated as a trailing tag and kept out
            // of the frame walk.
            int end = d.length >= 128 && d[d.length - 128] == 'T' && d[d.length - 127] == 'A' ? d.length - 128 : d.length;
            // The row is picked by version, the first when the version bits are 3 and the second
            // otherwise, and the column by the header's bitrate index.
            int[][] kbps = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                    {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
            // Indexed first by the two version bits, then by the rate index; version bits of 1
            // have no row.
            int[][] rates = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};
            while (pos + 4 <= end) {
                // Each frame must begin with eleven set sync bits, otherwise the walk has lost
                // frame alignment.
                assertEquals("frame sync at " + pos, 0xffe0, ((d[pos] & 0xff) << 8 | (d[pos + 1] & 0xe0)));
                int version = (d[pos + 1] >> 3) & 3;
                int bitrate = kbps[version == 3 ? 0 : 1][(d[pos + 2] >> 4) & 15];
                int rate = rates[version][(d[pos + 2] >> 2) & 3];
                // Channel mode 3 is mono; every other mode counts as two channels.
                int channels = ((d[pos + 3] >> 6) & 3) == 3 ? 1 : 2;
                String head = new String(d, pos, Math.min(64, end - pos), "ISO-8859-1");
                // The tag is looked for only in the first 64 bytes of the frame; its frame count
                // is the big-endian int after the four tag letters and four more bytes.
                int tag = head.indexOf("Xing");
                // Only the first frame may be taken as the tag frame, and it is left out of
                // frames, so frames holds audio frames only and can be compared with xingFrames.
                if (frames.isEmpty() && tag >= 0) {
                    xingFrames = (d[pos + tag + 8] & 0xff) << 24 | (d[pos + tag + 9] & 0xff) << 16
                            | (d[pos + tag + 10] & 0xff) << 8 | (d[pos + tag + 11] & 0xff);
                } else {
                    frames.add(new int[]{rate, channels, bitrate});
                }
                // Frame length is 144 or 72 times bitrate over sample rate, plus the padding bit;
                // for 64 kbps at 22050 Hz, 72 * 64000 / 22050 gives 208 by integer division, 209
                // when padded.
                pos += (version == 3 ? 144 : 72) * bitrate * 1000 / rate + ((d[pos + 2] >> 1) & 1);
            }
            // Landing exactly on end shows no truncated last frame and no stray bytes between
            // frames.
            assertEquals("frames fill the file", end, pos);
        }

        double seconds() {
            // Frames hold 1152 samples at 32000 Hz and above and 576 below, using the first
            // frame's rate; 100 frames at 22050 Hz give 100 * 576 / 22050 ≈ 2.61 s. Needs at least
            // one audio frame.
            return frames.size() * (frames.get(0)[0] >= 32000 ? 1152.0 : 576.0) / frames.get(0)[0];
        }
    }

    @Before
    public void grantMicrophoneAndServeTheService() {
        // Granted before every test; the failure test denies it again itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric hands MainActivity's bindService the binder registered here.
        service = Robolectric.buildService(VoiceRecorderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VoiceRecorderService.class), service.onBind(null));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each turn so
        // posted callbacks can change the condition; the final assert fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets MainActivity's counter thread tick once more. */
    private static void tick() throws InterruptedException {
        Thread.sleep(250);
        // Idling runs what the main thread has queued, so views show the tick before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] records() {
        File[] files = new File(Utilities.getSaveFileDir(app, false)).listFiles();
        // listFiles gives null when the directory does not exist yet, which becomes an empty
        // array.
        return files == null ? new File[0] : files;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView showing exactly the given text, stopping at the first
     * match.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recordSavesMp3InTheStoredFormat() throws Exception {
        // constant bitrate, 64 kbps, 22050 Hz, stereo: indexes as the audio format screen stores them
        AppSettings.setMp3Mode(app, 0);
        AppSettings.setMp3Bitrate(app, 2);
        AppSettings.setSampleRate(app, 1);
        AppSettings.setChannel(app, 1);
        // The tone uses the same rate and channel count as the settings, so each frame can be held
        // to 22050 Hz stereo.
        ShadowAudioRecord.setSource(new Tone(22050, 2));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept before stopping so the join and isAlive checks below can show that stopping ends
        // this thread.
        Thread timer = activity.timerThread;
        // Only the clock jumps 65 s, and the counter shows that time though far less real audio
        // has been read.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        tick();
        assertEquals(Utilities.getTimeText(activity, 65000), text(activity, R.id.counter));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_view).getVisibility());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(app.getString(R.string.recorder_is_working),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        // Real time for the recording thread to read and encode; with the 250 ms tick about 1.75 s
        // of audio are served, hence the 0.9 s floor below.
        Thread.sleep(1500);

        activity.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_icon).getVisibility());
        // After stopping, the counter shows the number of records instead of a time.
        assertEquals(app.getString(R.string.record_count_fmt, 1), text(activity, R.id.counter));
        timer.join(1000);
        assertFalse(timer.isAlive());
        File[] files = records();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp3"));
        Mp3 mp3 = new Mp3(files[0]);
        assertTrue(mp3.seconds() > 0.9);
        // Constant bitrate mode: every frame, not just most, must carry the stored rate, channels
        // and 64 kbps.
        for (int[] frame : mp3.frames) {
            assertEquals(22050, frame[0]);
            assertEquals(2, frame[1]);
            assertEquals(64, frame[2]);
        }
    }

    @Test
    public void pauseLeavesItsAudioOutOfFileAndTime() throws Exception {
        // variable bitrate, 44100 Hz mono: the Xing tag must count the frames the file holds
        AppSettings.setMp3Mode(app, 1);
        AppSettings.setVbrLevel(app, 6);
        Tone tone = new Tone(44100, 1);
        ShadowAudioRecord.setSource(tone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1.2 s of real audio before pausing, while the clock moves 5 s, so 5 s is the shown time
        // at the pause.
        Thread.sleep(1200);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.findViewById(R.id.pause_btn).performClick();
        // Reads from here on fall in the pause; the tone still counts them although they must stay
        // out of the file.
        long pausedAt = tone.frames.get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // 1.6 s of real pause feeds at least the 44100 mono frames asserted below.
        Thread.sleep(1600);
        tick();
        // While paused the counter shows the pause text instead of a time.
        assertEquals(app.getString(R.string.pause), text(activity, R.id.counter));
        long pausedFrames = tone.frames.get() - pausedAt;
        activity.findViewById(R.id.pause_btn).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        tick();
        // 5 s before the pause plus 2 s after it make 7000 ms; the 10 s advanced during the pause
        // are not counted.
        assertEquals(Utilities.getTimeText(activity, 7000), text(activity, R.id.counter));
        Thread.sleep(1000);

        activity.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Mp3 mp3 = new Mp3(records()[0]);
        // Seconds of audio the tone handed out in total, paused reads included.
        double served = tone.frames.get() / 44100.0;
        // the reads ending in the pause (at least a second of audio) are not in the file
        assertTrue(pausedFrames >= 44100);
        assertTrue(mp3.seconds() + " s of " + served, mp3.seconds() < served - 0.9);
        // About 1.2 s before the pause and over 1 s after resuming should reach the file.
        assertTrue(mp3.seconds() > 1.5);
        // In variable-bitrate mode the Xing count must equal the audio frames the parser found.
        assertEquals(mp3.frames.size(), mp3.xingFrames);
        // More than one distinct bitrate shows the frames were encoded at varying rates.
        assertTrue(mp3.frames.stream().mapToInt(f -> f[2]).distinct().count() > 1);
    }

    @Test
    public void loudToneGivesItsTrueLevel() throws Exception {
        // a steady sine of amplitude 12000: mean square 12000^2 / 2, that is 78.6 dB
        ShadowAudioRecord.setSource(new Tone(44100, 1) {
            @Override
            double loudness(long n) {
                return 12000;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.record_btn).performClick();
        // Waits until the service holds a recorder, so the amplitude comes from the running
        // recording.
        waitFor(() -> service.hasActiveRecorder());
        // A 0.5 dB tolerance around the computed level of the steady sine.
        assertEquals(10 * Math.log10(12000.0 * 12000 / 2), service.getAmplitude(), 0.5);
        // Stopping ends the recording before the test returns.
        activity.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = ShadowBrokenAudioRecord.class)
    public void failedStartShowsDialogAndDeniedPermissionStartsNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With the permission denied the record button starts nothing: no pause button and no
        // file.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pause_btn).getVisibility());
        assertEquals(0, records().length);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With permission granted, the AudioRecord still reports uninitialised, so a dialog shows
        // the record_not_init text and no file is saved.
        activity.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(showsText(dialog.getWindow().getDecorView(), app.getString(R.string.record_not_init)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pause_btn).getVisibility());
        assertEquals(0, records().length);
    }

    @Test
    public void recorderWhoseFileCannotBeMadeEndsItsStart() throws Exception {
        // 44100 Hz mono 16-bit with a 4096-byte buffer, built under Robolectric's AudioRecord
        // shadow.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096);
        // The output path lies in a directory that does not exist, so the file cannot be created.
        AudioRecorder recorder = new AudioRecorder(app.getFilesDir() + "/missing/a.mp3", 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, record, true, 64, "", "a", true, 4);
        recorder.startRecording();
        // The recorder stops by itself after failing to open its file; waitFor fails the test if
        // it keeps recording.
        waitFor(() -> !recorder.isRecording());
        recorder.stopRecording(); // returns at once
    }

    @Test
    public void recordingEndingByItselfReloadsTheList() throws Exception {
        // a microphone that never delivers audio: the recorder gives up on its own
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Zero samples on every read.
                return 0;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.voice_records_list);
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.record_btn).performClick();
        // The recorder ends on its own thread, so waitFor polls for the broadcast that tells
        // MainActivity to reload its records.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> MainActivity.RECORDS_UPDATED_ACTION.equals(i.getAction())));
        // The list that was empty now holds the saved record, and the recording notification is
        // gone.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }
}
