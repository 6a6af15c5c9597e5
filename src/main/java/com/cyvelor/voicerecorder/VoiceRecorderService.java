package com.cyvelor.voicerecorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Started and bound by MainActivity. Records from the microphone through AudioRecorder into an MP3
 * file in the record directory, with the format stored by the audio format screen, and keeps the
 * foreground notification while recording.
 */
public class VoiceRecorderService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "recording";

    public class LocalBinder extends Binder {
        VoiceRecorderService getService() {
            return VoiceRecorderService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    // The recorder of the running recording; null when none runs.
    private AudioRecorder recorder;
    private AudioRecord audioRecord;
    // elapsedRealtime the shown time counts from; moved on by each pause's length.
    private long recordTime;
    private long pauseTime;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // A recording still running is finished, so its file is complete.
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
        releaseAudioRecord();
        super.onDestroy();
    }

    /**
     * The stored indexes point into the audio format screen's string arrays, whose entries start
     * with the value, e.g. "44100 Hz".
     */
    private int settingValue(int arrayId, int index) {
        String entry = getResources().getStringArray(arrayId)[index];
        return Integer.parseInt(entry.replaceAll("^\\D*(\\d+).*$", "$1"));
    }

    /**
     * Starts recording into a new file in the record directory (external storage when storage is
     * true); returns false when the microphone could not be set up.
     */
    public boolean startRecording(boolean storage) {
        int sampleRate = settingValue(R.array.sample_rates, AppSettings.getSampleRate(this));
        int channelConfig = settingValue(R.array.audio_channels, AppSettings.getChannel(this)) == 2
                ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int bitRate = settingValue(R.array.mp3_bitrates, AppSettings.getMp3Bitrate(this));
        int vbrQuality = settingValue(R.array.vbr_levels, AppSettings.getVbrLevel(this));
        boolean constantBitrate = AppSettings.getMp3Mode(this) == 0;

        releaseAudioRecord();
        final AudioRecord record;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // AudioRecorder reads as many 16-bit samples as the minimum size has bytes.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        } catch (Exception e) {
            return false;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        // Names sort by time, so the list, sorted by name descending, shows the newest first.
        String title = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String filePath = Utilities.getSaveFileDir(this, storage) + title + ".mp3";
        final AudioRecorder newRecorder = new AudioRecorder(filePath, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, record, constantBitrate, bitRate,
                getString(R.string.app_name), title, constantBitrate, vbrQuality);
        newRecorder.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AudioRecorder.MSG_RECORD_STARTED) {
                    return;
                }
                // STOPPED is the recording thread's last step, so it no longer uses the record.
                if (msg.what == AudioRecorder.MSG_RECORD_STOPPED) {
                    record.release();
                }
                // Still the running recorder: the recording ended by itself, not by stopRecording.
                if (recorder == newRecorder) {
                    recorder = null;
                    removeForegroundNotification();
                    sendBroadcast(new Intent(MainActivity.RECORDS_UPDATED_ACTION));
                }
            }
        });
        audioRecord = record;
        recorder = newRecorder;
        recordTime = SystemClock.elapsedRealtime();
        newRecorder.startRecording();
        return true;
    }

    /**
     * Stops the recording and waits until its file is written; returns whether a file was made.
     */
    public boolean stopRecording(boolean storage) {
        AudioRecorder stopped = recorder;
        if (stopped == null) {
            return false;
        }
        // Cleared first, so the recorder's stop message is not taken for an end by itself.
        recorder = null;
        stopped.stopRecording();
        releaseAudioRecord();
        File file = new File(stopped.getFilePath());
        boolean created = file.exists() && file.length() > 0;
        if (created && storage) {
            // A file on shared storage is handed to the media scanner so other apps list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return created;
    }

    private void releaseAudioRecord() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public boolean isPaused() {
        return recorder != null && recorder.isPaused();
    }

    public void pauseRecording() {
        if (recorder != null && !recorder.isPaused()) {
            recorder.pause();
            pauseTime = SystemClock.elapsedRealtime();
        }
    }

    public void resumeRecording() {
        if (recorder != null && recorder.isPaused()) {
            recorder.resume();
            // The paused time is left out of the time shown.
            recordTime += SystemClock.elapsedRealtime() - pauseTime;
        }
    }

    public long getRecordTime() {
        return recordTime;
    }

    /**
     * Whether a recorder runs and has measured a level yet.
     */
    public boolean hasActiveRecorder() {
        return recorder != null && recorder.hasLevel();
    }

    /**
     * The last level measured, in dB.
     */
    public float getAmplitude() {
        return recorder != null ? recorder.getLevel() : 0;
    }

    public void showRecordingNotification(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.recording_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.voice_recorder_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build());
    }

    public void removeForegroundNotification() {
        stopForeground(true);
    }
}
