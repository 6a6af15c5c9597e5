/*
 * Shows one recording's details, plays it, and offers delete, rename, share and handoff to
 * separate voice changer and audio cutter apps. onCreate takes the "path" extra and gives it to a
 * MediaPlayerWrapper. The wrapper reports back through onPrepared, onProgressUpdate and
 * onCompletion, and each of these redraws the screen through refreshControls. If playback is asked
 * for before the player is prepared, pendingPlay records the request and onPrepared starts it.
 * pausedByUser is shared by the play button, the seek bar and refreshControls. It decides whether
 * a seek resumes playback and whether the total duration text may replace the running time.
 */
package com.cyvelor.voicerecorder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.admoblib.NativeAdViewHelper;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.materialdlg.MaterialDialogHelper;
import com.cyvelor.common.mediaplayerwrapper.MediaPlayerWrapper;
import com.cyvelor.common.skins.SkinSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;

import kotlin.Unit;

/**
 * The activity is its own click listener, seek bar listener and player listener, so every callback
 * below runs against these same fields.
 */
public class RecordDetailActivity extends LanguageActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayerWrapper.Listener {
    ImageButton playButton;
    ImageButton deleteButton;
    ImageButton renameButton;
    ImageButton shareButton;
    ImageButton voiceChangerButton;
    ImageButton audioCutterButton;
    SeekBar seekBar;
    TextView detailText;
    TextView durationText;
    AudioManager audioManager;
    MediaPlayerWrapper player;
    String filePath;
    ViewGroup adContainer;
    NativeAd nativeAd;
    /**
     * Set when playback is paused by the play button or before a dialog or handoff, and cleared on
     * play or completion. While true, releasing the seek bar does not resume and refreshControls
     * keeps the current/total time text.
     */
    boolean pausedByUser = false;
    boolean pendingPlay = false; // playback was requested before the player was prepared

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshControls and onProgressUpdate return early while detailText is null, which holds
        // until the views are looked up below and again after onDestroy clears it.
        player = new MediaPlayerWrapper(this, this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setContentView(R.layout.record_detail_layout);
        findViewById(R.id.back_btn).setOnClickListener(this);
        playButton = findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.del_btn);
        deleteButton.setOnClickListener(this);
        renameButton = findViewById(R.id.rename_btn);
        renameButton.setOnClickListener(this);
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        voiceChangerButton = findViewById(R.id.voice_changer_btn);
        voiceChangerButton.setOnClickListener(this);
        audioCutterButton = findViewById(R.id.audio_cutter_btn);
        audioCutterButton.setOnClickListener(this);
        detailText = findViewById(R.id.detail_text);
        durationText = findViewById(R.id.duration_text);
        seekBar = findViewById(R.id.slider);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // An empty or missing path closes the screen.
        filePath = getIntent().getStringExtra("path");
        // Finishing here, before setDataSource, means the player never gets an empty path, and the
        // ad load below is skipped.
        if (filePath==null || filePath.length()==0) {
            finish();
            return;
        }
        // Until isPrepared reports true, refreshControls hides the action buttons and
        // togglePlayback only defers the request.
        player.setDataSource(filePath);
        pendingPlay = false;
        refreshControls();
        adContainer = findViewById(R.id.adContainer);
        nativeAd = null;
        loadNativeAd();
        // The optional "play" extra auto-starts playback. If the player is not yet prepared, this
        // only sets pendingPlay and onPrepared starts it later.
        if (getIntent().getBooleanExtra("play", false))
            togglePlayback();
    }

    // Dialog builder whose back key closes this activity
    private AlertDialog.Builder createFinishOnBackDialogBuilder() {
        // The key listener consumes back, which finishes the activity rather than just closing the
        // dialog; other keys reach the dialog.
        return new AlertDialog.Builder(this).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    RecordDetailActivity.this.finish();
                }
                // Returning true for back marks the key as handled, so the dialog does not also
                // process it; other keys return false.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Takes the text after the last '/' and cuts it at the last dot, unless the dot is first.
     * "/rec/a.b.mp3" gives "a.b" and ".hidden" stays ".hidden". With no '/', lastIndexOf gives -1,
     * so the whole string is used.
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(0, index) : name;
    }

    /**
     * Shown when the voice changer package is missing. OK opens its store page through
     * CommonUtilities.openMarketPage; cancel only closes the dialog.
     */
    private void showInstallVoiceChangerPrompt() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.voice_recorder_app_name)
                .setMessage(R.string.install_voice_changer_prompt)
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.openMarketPage(RecordDetailActivity.this, "com.androidrocker.voicechanger");
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Same flow as the voice changer prompt, for the audio cutter package.
     */
    private void showInstallAudioCutterPrompt() {
        new AlertDialog.Builder(RecordDetailActivity.this)
                .setTitle(R.string.voice_recorder_app_name)
                .setMessage(R.string.install_audio_cutter_prompt)
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.openMarketPage(RecordDetailActivity.this, "com.androidrocker.audiocutter");
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Runs on playback completion. Hiding the seek bar and clearing pausedByUser lets
     * refreshControls show the total duration again, and a later seek bar release will start
     * playback.
     */
    void showDetailText() {
        if (detailText==null)
            return;
        detailText.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        pausedByUser = false;
        refreshControls();
    }

    /**
     * Called before dialogs and handoffs so audio stops while another UI is in front. It sets
     * pausedByUser so the displayed time stays put and a seek release does not resume.
     */
    void pauseIfPlaying() {
        if (player.isPlaying()) {
            player.pause();
            pausedByUser = true;
            refreshControls();
        }
    }
    /**
     * Redraws the whole screen from the player state. While the player is seeking or unprepared,
     * the play, share, rename and two handoff buttons are hidden and delete stays visible. The
     * skin is reapplied on every call.
     */
    void refreshControls() {
        if (detailText==null)
            return;
        if (player.isSeeking() || !player.isPrepared()) {
            playButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            voiceChangerButton.setVisibility(View.GONE);
            audioCutterButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            renameButton.setVisibility(View.VISIBLE);
            voiceChangerButton.setVisibility(View.VISIBLE);
            audioCutterButton.setVisibility(View.VISIBLE);
            if (player.isPlaying())
                playButton.setImageResource(R.drawable.pause_icon);
            else
                playButton.setImageResource(R.drawable.play_icon);
        }
        detailText.setText(getDetailText());
        int duration = player.getDuration(); // of milliseconds
        // The seek bar runs in milliseconds, so its progress passes straight to seekTo and
        // setProgress without scaling.
        seekBar.setMax(duration);
        // Replaces the text only when idle and not user-paused, so the current/total text written
        // by progress updates is not overwritten mid-playback.
        if (!player.isPlaying() && !pausedByUser)
            durationText.setText(formatDuration(duration));

        SkinSettings.setTitleAndBg(this, R.id.title, R.id.parent_layout, SkinSettings.SKIN_WOOD);
        SkinSettings.setNormalTextColor(this, R.id.detail_text, SkinSettings.SKIN_WOOD);
        SkinSettings.setNormalTextColor(this, R.id.duration_text, SkinSettings.SKIN_WOOD);
        SkinSettings.setSeparator(this, R.id.separator_image_2, SkinSettings.SKIN_WOOD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Counts visits in AppSettings. On the first and fourth (count 0 or 3 before the
            // increment), if review prompts are still enabled, it shows a confirm. Confirm
            // disables future prompts but leaves the screen open; cancel finishes it. Otherwise it
            // finishes with a custom transition.
            case R.id.back_btn: {
                int count = AppSettings.getRecordCount(this);
                AppSettings.setRecordCount(this, count+1);
                if ((count==0 || count==3) && AppSettings.shouldPromptReview(this))
                    CommonUtilities.showConfirmWithCallback(this, new CommonUtilities.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            AppSettings.setPromptReview(RecordDetailActivity.this, false);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                else {
                    finish();
                    overridePendingTransition(R.anim.anim_activity_enter_sup, R.anim.anim_activity_exit_sup);
                }
            }
            break;
            case R.id.play_btn:
                togglePlayback();
            break;
            case R.id.del_btn:
                pauseIfPlaying();
                // The lambda returns Unit because the helper expects a Kotlin function type;
                // onDeleteConfirmed runs only on OK.
                MaterialDialogHelper.showConfirmDialog(this, R.string.delete_confirm, R.string.common_dialog_ok, R.string.common_dialog_cancel, (dialog)->onDeleteConfirmed(dialog), null); 
            break;
            case R.id.rename_btn: {
                pauseIfPlaying();
              // On confirm, onRenameConfirmed renames the file and redraws the detail text.
              RenameDialogHelper.showRenameDialog(this, filePath, (dialog, text)->onRenameConfirmed(dialog, text));
            }
            break;
            case R.id.share_btn:
                shareRecording();
            break;
            case R.id.voice_changer_btn:
                pauseIfPlaying();
                if (CommonUtilities.isPackageInstalled(this, "com.androidrocker.voicechanger")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (CommonUtilities.isNougatOrLater() || AppSettings.isAudioLocationInternal(this))
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), new File(filePath)));
                    else
                        intent.putExtra("file_path", filePath);
                    intent.setType("audio/*");
                    // Grants the target activity read access to the content URI; it is not needed
                    // for the path extra.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setComponent(new ComponentName("com.androidrocker.voicechanger", "com.androidrocker.voicechanger.ResultActivity"));
                    try {
                        // The explicit component names one activity in the other app. If that
                        // activity cannot be started, the exception is swallowed and nothing is
                        // shown.
                        startActivity(intent);
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    showInstallVoiceChangerPrompt();
                }
            break;
            case R.id.audio_cutter_btn:
                pauseIfPlaying();
                if (CommonUtilities.isPackageInstalled(this, "com.androidrocker.audiocutter")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setComponent(new ComponentName("com.androidrocker.audiocutter", "com.androidrocker.audiocutter.AudioCutterEditActivity"));
                    if (CommonUtilities.isNougatOrLater() || AppSettings.isAudioLocationInternal(this)){
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), new File(filePath)));
                        intent.setType("audio/*");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else
                        intent.setData(Uri.fromFile(new File(filePath)));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    showInstallAudioCutterPrompt();
                }
            break;
        }
    }

    private Unit onRenameConfirmed(MaterialDialog dialog, String text) {
        renameRecording(text);
        refreshControls();
        return Unit.INSTANCE;
    }

    /**
     * The result of delete is not checked; the screen finishes either way.
     */
    private Unit onDeleteConfirmed(MaterialDialog dialog) {
        File file = new File(filePath);
        file.delete();
        finish();
        return Unit.INSTANCE;
    }

    /**
     * Builds the new path in the same directory, always with a .mp3 extension: "/x/rec1.mp3" with
     * "talk" gives "/x/talk.mp3". An existing target only raises a toast. A failed renameTo leaves
     * filePath unchanged. On success the player gets the new path, so it prepares again.
     */
    private void renameRecording(String text) {
        File srcFile = new File(filePath);
        int index = filePath.lastIndexOf('/');
        String newPath = filePath.substring(0, index)+"/"+text+".mp3";
        File dstFile = new File(newPath);
        if (dstFile.exists())  {
            Toast.makeText(this, R.string.file_overritten_confirm, Toast.LENGTH_LONG).show();
        } else if (srcFile.renameTo(dstFile)) {
            filePath = newPath;
            player.setDataSource(newPath);
        }
    }

    /**
     * Uses the same content-URI-or-file-URI choice as the handoffs and shows a system chooser. Any
     * exception from building the URI or starting the chooser becomes a toast.
     */
    private void shareRecording() {
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (CommonUtilities.isNougatOrLater() || AppSettings.isAudioLocationInternal(this))
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), new File(filePath)));
            else
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("audio/*");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.common_share)));
        }catch (Exception e) {
            Toast.makeText(this, "No apps installed can send this audio", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Builds the detail line from the file name, its directory and its size formatted by
     * Utilities.prettyBytes. On Android 10 and later, the directory is replaced by a fixed string
     * resource. File.length() gives 0 for a missing file.
     */
    private String getDetailText() {
        File file = new File(filePath);
        String path = filePath.substring(0, filePath.lastIndexOf('/'));
        if (CommonUtilities.isAndroid10OrLater())
            path = getResources().getString(R.string.app_private_path);
        long size = file.length();
        String sizeText = Utilities.prettyBytes(size);
        return getResources().getString(R.string.detail_fmt, file.getName(), path, sizeText);
    }

    String formatDuration(int duration) {
        return getResources().getString(R.string.duration_fmt, formatTime(duration));
    }

    /**
     * Turns milliseconds into hours, minutes and seconds, with integer division truncating. For
     * example, 3725000 ms is 3725 s, which gives 1 h, then 125 s left, which is 2 min 5 s,
     * formatted with unit_hms. Anything under an hour uses unit_ms: 59999 ms is 59 s, giving 0 min
     * 59 s.
     */
    String formatTime(int duration) {
        int totalSeconds = duration / 1000;
        // no need to show 0:00, change to 0:01
        if (totalSeconds==0)
            totalSeconds = 1;
        int hours = totalSeconds / 3600;
        String timeString;
        if (hours > 0) {
            totalSeconds -= hours * 3600;
            int minutes = totalSeconds / 60;
            totalSeconds -= minutes * 60;
            timeString = getResources().getString(R.string.unit_hms, hours, minutes, totalSeconds);
        } else {
            int minutes = totalSeconds / 60;
            totalSeconds -= minutes * 60;
            timeString = getResources().getString(R.string.unit_ms, minutes, totalSeconds);
        }
        return timeString;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key repeats the back button's counting and review prompt, so either
        // path advances the same counter.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            int count = AppSettings.getRecordCount(this);
            AppSettings.setRecordCount(this, count+1);
            if ((count==0 || count==3) && AppSettings.shouldPromptReview(this)) {
                CommonUtilities.showConfirmWithCallback(this, new CommonUtilities.ConfirmCallback(){
                    @Override
                    public void onConfirm() {
                        AppSettings.setPromptReview(RecordDetailActivity.this, false);
                    }
                    @Override
                    public void onCancel() {
                        RecordDetailActivity.this.finish();
                    }
                });
                // Consuming the key stops the default back handling from finishing the screen; the
                // screen now closes only if the prompt is cancelled.
                return true;
            }
        }
        // Without a prompt, the default handling runs, which for back finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. Drags are dropped while a seek is still in progress, so the
        // seek requests do not pile up. The time text is updated here directly because playback is
        // paused during the drag.
        if (fromUser){
            if (player.isSeeking())
                return;
            player.seekTo(progress);
            int duration = player.getDuration();
            String currentTime = formatTime(progress);
            String totalTime = formatTime(duration);
            durationText.setText(currentTime+"/"+totalTime);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses without setting pausedByUser, which is what lets onStopTrackingTouch resume
        // afterwards.
        if (player.isPlaying())
            player.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player == null) return;
        // Resumes after a drag unless the user had paused. After completion pausedByUser is false,
        // so releasing the seek bar starts playback again.
        if (!player.isPlaying() && !pausedByUser)
            player.play();
    }

    @Override
    public void onPrepared() {
        refreshControls();
        // start the playback that was requested before the player was prepared
        if (pendingPlay) {
            // Cleared before togglePlayback so the request runs once and is not repeated by a
            // later onPrepared, such as after a rename sets a new data source.
            pendingPlay = false;
            togglePlayback();
        }
    }

    @Override
    public void onProgressUpdate() {
        if (detailText==null)
            return;
        // While unprepared there is no valid position yet, so it only refreshes controls, which
        // hides the action buttons.
        if (!player.isPrepared()) {
            refreshControls();
            return;
        }
        int duration = player.getDuration();
        int cur = player.getPosition();
        seekBar.setProgress(cur);
        String curText = formatTime(cur);
        String totalText = formatTime(duration);
        durationText.setText(curText+"/"+totalText);
    }

    /**
     * Drives play and pause from the play button, the "play" extra and onPrepared. An unprepared
     * player only records the request in pendingPlay.
     */
    private void togglePlayback() {
        if (!player.isPrepared()) {
            pendingPlay = true;
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            pausedByUser = true;
            refreshControls();
        } else {
            // The seek bar is shown when playback starts; showDetailText hides it again at
            // completion.
            seekBar.setVisibility(View.VISIBLE);
            pausedByUser = false;
            player.play();
            refreshControls();
        }
    }

    /**
     * Requests one native ad with video started muted. The loaded ad is shown in adContainer, and
     * the activity keeps the NativeAd so it can be destroyed later.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Show the ad.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    // An ad that arrives while the activity is finishing, destroyed or being
                    // recreated is destroyed instead of shown, since adContainer is null after
                    // onDestroy.
                    ad.destroy();
                    return;
                }
                // Destroys any earlier ad before keeping the new one, so only one NativeAd is held
                // at a time.
                if (RecordDetailActivity.this.nativeAd != null) {
                    RecordDetailActivity.this.nativeAd.destroy();
                }
                RecordDetailActivity.this.nativeAd = ad;
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                NativeAdViewHelper.populateNativeAdView(ad, adView);

                // Clearing the container first keeps exactly one ad view in it.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            // Load failures are ignored, and the container keeps whatever it showed before.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        }).build();
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
        // Shows a short toast when this device is registered as an ad test device.
        if (request.isTestDevice(this)) {
            Toast.makeText(this, "is test", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion() {
        showDetailText();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player and nulling the view fields makes any later player callback hit the
        // detailText null guards. The held ad is destroyed here as well.
        player.release();
        playButton = null;
        deleteButton=null;
        shareButton = null;
        detailText = null;
        durationText = null;
        seekBar = null;
        audioManager = null;
        adContainer = null;
        if (nativeAd != null) {
           nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
