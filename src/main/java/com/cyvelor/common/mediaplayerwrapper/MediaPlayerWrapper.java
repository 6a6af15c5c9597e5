/*
 * setDataSource must come first: it creates or resets the single MediaPlayer and starts an
 * asynchronous prepare. Until onPrepared sets the prepared flag, play, pause and seekTo do nothing
 * and the getters return 0. play starts a self-reposting runnable on the main-looper handler that
 * calls onProgressUpdate every 200 ms while the player plays; pause, completion, a new source and
 * release remove it. seekTo sets the seeking flag, which onSeekComplete clears before reporting
 * progress once more. After release, a new setDataSource builds a fresh player.
 */
package com.cyvelor.common.mediaplayerwrapper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Wraps a MediaPlayer for one audio file: prepares it asynchronously, tracks the prepared and
 * seeking states, and while playing reports progress to the listener on the main looper.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {
    private static final long PROGRESS_INTERVAL_MS = 200;

    public interface Listener {
        void onPrepared();
        void onProgressUpdate();
        void onCompletion();
    }

    private final Listener listener;
    private final Handler handler;
    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    private boolean seeking = false;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once playback has stopped or been paused, so it does not keep
            // reposting itself.
            if (!isPlaying())
                return;
            listener.onProgressUpdate();
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public MediaPlayerWrapper(Context context, Listener listener) {
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Drops any previous file and starts preparing this one; the listener's onPrepared follows
     * once the player can play. A file that cannot be opened leaves the player unprepared.
     */
    public void setDataSource(String path) {
        // A progress loop left from the previous file must not run against the reset player.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        seeking = false;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Puts the player back in its idle state, so a later setDataSource on it can start
            // over.
            mediaPlayer.reset();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void play() {
        if (!prepared)
            return;
        mediaPlayer.start();
        // Removing before posting keeps only one loop running when play is called while already
        // playing.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    public void pause() {
        if (!isPlaying())
            return;
        mediaPlayer.pause();
        handler.removeCallbacks(progressRunnable);
    }

    public void seekTo(int position) {
        if (!prepared)
            return;
        // Stays true until onSeekComplete clears it.
        seeking = true;
        mediaPlayer.seekTo(position);
    }

    /** Duration in milliseconds, 0 while unprepared. */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** Current position in milliseconds, 0 while unprepared. */
    public int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        handler.removeCallbacks(progressRunnable);
        prepared = false;
        seeking = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so that the next setDataSource builds a new player instead of using the
            // released one.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        listener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressRunnable);
        listener.onCompletion();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seeking = false;
        listener.onProgressUpdate();
    }
}
