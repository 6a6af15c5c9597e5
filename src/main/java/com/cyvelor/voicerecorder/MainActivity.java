/*
 * Runs the recorder's main screen. It starts and binds a recorder service, asks for permissions,
 * starts and stops recording, and shows a live timer and level circle while recording runs. It
 * also slides a records list in and out, and supports per-record and bulk play, delete and share.
 * The service reference is filled in asynchronously by the service connection, so each use checks
 * it for null. A polling thread posts timer updates only while its token matches
 * recordingStartTime. The context menu stores selectedPosition for the later item handler. Nearly
 * every state change ends in refreshUi, which brings the buttons and selection controls in line
 * with the service and adapter.
 */
package com.cyvelor.voicerecorder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.common.ExitActivity;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.materialdlg.DialogUtils;
import com.cyvelor.common.skins.SkinSettings;
import com.cyvelor.common.widget.ItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

import com.cyvelor.voicerecorder.interpolator.CubicInterpolator;
import com.cyvelor.voicerecorder.interpolator.EasingType;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;

public class MainActivity extends LanguageActivity implements View.OnClickListener, ItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Ad unit given to every AdView that loadAd builds.
     */
    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Running range of amplitudes seen in the current recording. updateTimerDisplay maps each new
     * sample into 0..1 against this range.
     */
    float minLevel = 0.99f;
    float maxLevel = 1.0f;
    /**
     * False until the first amplitude sample of a recording arrives. startRecordingOrPrompt clears
     * it, so each recording starts a fresh min/max range instead of reusing the last one.
     */
    boolean levelInitialized = false;
    /**
     * Set only by hideList, for the length of its slide-out. While it is true, the back key is
     * swallowed so a second hide cannot start mid-animation.
     */
    boolean listAnimating = false;
    private static final String FB_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    /**
     * Null until onServiceConnected runs and again after a disconnect. Every path that reads it
     * checks for null first or is reached through such a check.
     */
    private VoiceRecorderService recorderService;
    /**
     * Holds the bindService result. unbindRecorderService unbinds only when this is true and then
     * clears it, so exitApp followed by onDestroy unbinds just once.
     */
    private boolean serviceBound = false;
    /**
     * Wall-clock time of the latest startTimer call. It doubles as the token of the one
     * TimerThread allowed to update the display.
     */
    protected long recordingStartTime;

    ImageView openListButton;
    ImageView closeListButton;
    View listParent;
    View deleteButton;
    View sendButton;

    CheckBox selectAllCheckBox;
    TextView selectAllText;
    ImageView multiCheckButton;
    ImageView recordButton;
    ImageView pauseButton;
    TextView counterText;
    RecyclerViewImplementsContextMenu recordsList;

    CircleView circleView;
    View newIcon;
    TimerThread timerThread;
    RecordListAdapter recordsAdapter;
    AdView adView;
    FrameLayout adContainer;
    public static final String RECORDS_UPDATED_ACTION = "com.cyvelor.voicerecorder.ACTION_RECORDS_UPDATED";

    /**
     * Reloads the record list whenever RECORDS_UPDATED_ACTION is broadcast. It is registered in
     * onCreate and unregistered in onDestroy before the adapter is nulled.
     */
    public class RecordsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            recordsAdapter.loadRecords();
        }
    }

    RecordsUpdateReceiver updateReceiver = new RecordsUpdateReceiver();

    /**
     * If the service is already recording when the bind completes, the timer restarts so the
     * counter and level circle follow that recording. Elapsed time is read from the service, not
     * from recordingStartTime, so the shown time stays correct. Any exception from updateControls
     * is dropped here.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VoiceRecorderService.LocalBinder binder = (VoiceRecorderService.LocalBinder) service;
            recorderService = binder.getService();
            if (recorderService != null && recorderService.isRecording()) {
                startTimer();
            }
            try {
                updateControls();
            } catch (Exception e) {
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorderService = null;
        }
    };

    /**
     * Confirm-dialog callback for a single delete. The media-scan broadcast on the deleted path
     * lets the media index drop the file. The adapter row is then removed by path, and refreshUi
     * updates the record count shown when idle.
     */
    private Unit deleteFile(String path, MaterialDialog dialog) {
        File file = new File(path);
        file.delete();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        recordsAdapter.removeByPath(path);
        refreshUi();
        return Unit.INSTANCE;
    }

    /**
     * Bulk-delete callback: the adapter deletes its selected records, then selection mode ends so
     * refreshUi hides the bulk controls.
     */
    private Unit deleteSelected(MaterialDialog dialog) {
        recordsAdapter.deleteSelected();
        recordsAdapter.setSelectionMode(false);
        refreshUi();
        return Unit.INSTANCE;
    }

    /**
     * PermissionX calls this when some permissions are denied. It shows the shared rationale text
     * with the denied list and an OK button to ask again. The two helpers below do the same for
     * the other requests.
     */
    private void showRecordRationale(ExplainScope scope, List<String> deniedList) {
        String message = this.getResources().getString(R.string.permission_rational);
        String ok = this.getResources().getString(R.string.common_dialog_ok);
        scope.showRequestReasonDialog(deniedList, message, ok);
    }

    private void showRecordStorageRationale(ExplainScope scope, List<String> deniedList) {
        String message = this.getResources().getString(R.string.permission_rational);
        String ok = this.getResources().getString(R.string.common_dialog_ok);
        scope.showRequestReasonDialog(deniedList, message, ok);
    }

    private void showListRationale(ExplainScope scope, List<String> deniedList) {
        String message = this.getResources().getString(R.string.permission_rational);
        String ok = this.getResources().getString(R.string.common_dialog_ok);
        scope.showRequestReasonDialog(deniedList, message, ok);
    }

    /**
     * Unbinding here clears serviceBound before the application exits, so the later unbind in
     * onDestroy does nothing.
     */
    private Unit exitApp(MaterialDialog dialog) {
        // Leaving stops the recording the way the record button does, so the file is finished.
        if (recorderService != null && recorderService.isRecording()) {
            toggleRecording();
        }
        unbindRecorderService();
        ExitActivity.exitApplication(this);
        return Unit.INSTANCE;
    }

    /**
     * Builds a fresh banner on every call and replaces whatever the container held. The adaptive
     * size is computed from the container, so this must run after layout, which is why
     * setupAdContainer posts it. The container's minimum height is then set to the banner's pixel
     * height, reserving space before the ad loads.
     */
    private void loadAd() {
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = com.cyvelor.admoblib.AdConfig.getAdaptiveAdSize(this, adContainer);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        int adMinimumHeight = adSize.getHeightInPixels(this);
        adContainer.setMinimumHeight(adMinimumHeight);
    }

    /**
     * Slides the list up from where only its dock shows. dy is the list height minus the dock
     * height; for a 1200 px list and a 150 px dock, drawing starts 1050 px lower and eases to 0.
     * The close button is set to 180° and turned another 180°, ending at 360°, which hideList
     * turns back to 180°. listAnimating is not set here, so back stays active while the list
     * opens.
     */
    private void showList() {
        newIcon.setVisibility(View.INVISIBLE);
        closeListButton.setRotation(180);
        closeListButton.animate().rotationBy(180).setDuration(500).start();
        int dy = listParent.getHeight() - this.findViewById(R.id.list_dock).getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, dy, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CubicInterpolator(EasingType.OUT));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        listParent.startAnimation(animation);
        listParent.setVisibility(View.VISIBLE);
    }

    /**
     * A row tap opens that record's detail through the adapter.
     */
    @Override
    public void onItemClick(View view, int position) {
        recordsAdapter.openDetail(position);
    }

    /**
     * Background poller that posts updateTimerDisplay to the UI thread about every 100 ms. Its
     * token is the recordingStartTime it was created for, and 0 means cancelled. If startTimer
     * runs twice, at T1 and then T2, the first thread's token is zeroed. Its pending posts compare
     * 0 with T2 and skip, so only the second thread drives the display.
     */
    class TimerThread extends Thread {
        TimerThread(long startValue) {
            startToken.set(startValue);
        }

        private AtomicLong startToken = new AtomicLong();
        /**
         * Zeroing the token ends the run loop after the current sleep. It also makes any post
         * already queued skip its update.
         */
        private synchronized void cancel() {
            startToken.set(0);
        }
        @Override
        public void run() {
            // The loop ends once cancel() has cleared the token.
            while (startToken.get() != 0) {
                synchronized (this) {
                    // The token is checked before posting and again on the UI thread, because
                    // cancel or a new startTimer can run between posting and execution.
                    if (startToken.get() == recordingStartTime) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (this) {
                                    if (startToken.get() == recordingStartTime) {
                                        updateTimerDisplay();
                                    }
                                }
                            }
                        });
                    }
                }
                // A 100 ms sleep gives roughly ten display refreshes per second. An interrupt is
                // ignored, and the loop keeps running until the token is cleared.
                try {
                    //noinspection BusyWait
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * post defers ad loading until the container has been laid out and has a width for adaptive
     * sizing.
     */
    private void setupAdContainer() {
        adContainer = findViewById(R.id.ad_container);
        adContainer.post(this::onAdContainerReady);
    }

    private void onAdContainerReady() {
        loadAd();
    }

    /**
     * The OK action captures the path and deletes it through deleteFile; no cancel action is
     * passed.
     */
    private void confirmDelete(String path) {
        DialogUtils.showDialog(this, R.string.delete_confirm, R.string.common_dialog_ok, R.string.common_dialog_cancel, (dialog) -> this.deleteFile(path, dialog), null);
    }

    /**
     * Item ids for the per-record context menu. selectedPosition carries the row from
     * onCreateContextMenu to onContextItemSelected and shareSelected.
     */
    private static final int MENU_PLAY_ID = 4;
    private static final int MENU_DELETE_ID = 5;
    private static final int MENU_SHARE_ID = 6;
    private int selectedPosition;

    /**
     * A stale position, for example after the list reloaded with fewer rows, is ignored instead of
     * being passed to the adapter.
     */
    private void shareSelected() {
        if (selectedPosition >= 0 && selectedPosition < recordsAdapter.getItemCount()) {
            shareFile(recordsAdapter.getPath(selectedPosition));
        }
    }

    boolean isCompatMode() {
        return false;
    }

    /**
     * Shown when no service is bound yet, or when the service's startRecording returns false.
     */
    void showRecordNotInitDialog(){
        DialogUtils.showDialog(this, R.string.record_not_init, R.string.common_dialog_ok, -1, null, null);
    }

    /**
     * Builds the same Play/Delete/Share menu for two sources. A long press on the list gives the
     * row through PositionContextMenuInfo; a row's options button gives it through its view tag. A
     * missing adapter or path returns early with an empty menu. If the file name cannot be
     * derived, the header title stays empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        {
            if (v.getId() == R.id.voice_records_list) {
                RecyclerViewImplementsContextMenu.PositionContextMenuInfo info = (RecyclerViewImplementsContextMenu.PositionContextMenuInfo) menuInfo;
                if (recordsAdapter == null) {
                    return;
                }
                final String path = recordsAdapter.getPath(info.position);
                if (path == null) {
                    return;
                }
                String title = "";
                try {
                    title = RecordDetailActivity.getFileNameWithoutExtension(path);
                }
                catch (Exception exp) {
                }
                selectedPosition = info.position;
                menu.setHeaderTitle(title);
                menu.add(Menu.NONE, MENU_PLAY_ID, Menu.NONE, R.string.play);
                menu.add(Menu.NONE, MENU_DELETE_ID, Menu.NONE, R.string.delete);
                menu.add(Menu.NONE, MENU_SHARE_ID, Menu.NONE, R.string.common_share);
            }
            else if (v.getId() == R.id.row_options_button) {
                // The options button's tag must hold an Integer row index; any other tag makes
                // this cast throw.
                final int position = (int)v.getTag();
                selectedPosition = position;
                if (recordsAdapter == null) {
                    return;
                }
                final String path = recordsAdapter.getPath(position);
                if (path == null) {
                    return;
                }
                String title = "";
                try {
                    title = RecordDetailActivity.getFileNameWithoutExtension(path);
                }
                catch (Exception exp) {
                }
                menu.setHeaderTitle(title);
                menu.add(Menu.NONE, MENU_PLAY_ID, Menu.NONE, R.string.play);
                menu.add(Menu.NONE, MENU_DELETE_ID, Menu.NONE, R.string.delete);
                menu.add(Menu.NONE, MENU_SHARE_ID, Menu.NONE, R.string.common_share);
            }
        }
    }

    /**
     * Delete checks the stored position against the current item count first; out of range, it
     * falls through to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case MENU_PLAY_ID: {
            recordsAdapter.openAndPlay(selectedPosition);
            return true;
        }
        case MENU_DELETE_ID: {
            if (selectedPosition >= 0 && selectedPosition < recordsAdapter.getItemCount()) {
                confirmDelete(recordsAdapter.getPath(selectedPosition));
                return true;
            }
            break;
        }
        case MENU_SHARE_ID: {
            shareSelected();
            return true;
        }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        setContentView(R.layout.main_activity);

        findViewById(R.id.settings_btn).setOnClickListener(this);
        multiCheckButton = findViewById(R.id.multi_check_button);
        multiCheckButton.setOnClickListener(this);
        selectAllText = findViewById(R.id.select_all_text);
        selectAllCheckBox = findViewById(R.id.select_all);
        selectAllCheckBox.setOnCheckedChangeListener(this);

        listParent = findViewById(R.id.list_parent);
        listAnimating = false;
        counterText = findViewById(R.id.counter);
        recordButton = findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);
        closeListButton = findViewById(R.id.close_list_btn);
        closeListButton.setOnClickListener(this);
        pauseButton = findViewById(R.id.pause_btn);
        pauseButton.setOnClickListener(this);
        openListButton = findViewById(R.id.open_list_btn);
        openListButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.INVISIBLE);

        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        sendButton.setVisibility(View.INVISIBLE);

        recordsList = findViewById(R.id.voice_records_list);
        recordsAdapter = new RecordListAdapter(this, this);
        recordsList.setAdapter(recordsAdapter);
        registerForContextMenu(recordsList);
        recordsList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recordsList.addItemDecoration(itemDecoration);

        circleView = findViewById(R.id.circle_view);
        // Bitmaps for the level circle, which onDestroy frees through circleView.release.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.level_light);
        circleView.setLevelBitmap(bitmap);
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.expand_light);
        circleView.setExpandBitmap(bitmap);
        newIcon = findViewById(R.id.new_icon);
        newIcon.setVisibility(View.INVISIBLE);

        // Starting the service before binding keeps it running as a started service after this
        // activity unbinds, until it is stopped. On Android 8.0 and later startService can throw,
        // and that failure is ignored so binding still runs.
        if (CommonUtilities.isOreoOrLater()) {
            try {
                startService(new Intent(getApplicationContext(), VoiceRecorderService.class));
            } catch (Throwable exp) {
            }
        } else {
            startService(new Intent(this, VoiceRecorderService.class));
        }
        if (CommonUtilities.isOreoOrLater()) {
            // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
            // onServiceConnected, so recorderService is still null when onCreate returns.
            serviceBound = bindService(new Intent(getApplicationContext(), VoiceRecorderService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            serviceBound = bindService(new Intent(this, VoiceRecorderService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // adView stays null until the posted loadAd runs, which is why the lifecycle methods check
        // it.
        adView = null;
        setupAdContainer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECORDS_UPDATED_ACTION);
        registerReceiver(updateReceiver, filter);
    }

    /**
     * Back is handled in priority order. During a hide animation it is ignored. Otherwise it
     * leaves selection mode, then closes an open list. While recording, it asks whether to stop
     * and exit; if not recording, it asks before finishing. Every back press is consumed here;
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (listAnimating) {
                return true;
            }
            if (recordsAdapter.getSelectionMode()) {
                recordsAdapter.setSelectionMode(false);
                refreshUi();
                return true;
            }
            else if (listParent.getVisibility() == View.VISIBLE) {
                hideList();
                return true;
            }
            else if (recorderService != null && recorderService.isRecording()) {
                DialogUtils.showDialog(this, R.string.exit_recording, R.string.common_dialog_exit,
                        R.string.common_dialog_cancel, (dialog) -> exitApp(dialog), null);
                return true;
            } else {
                DialogUtils.showExitDialog(this, new DialogUtils.OnConfirmListener() {
                    @Override
                    public Unit onConfirm(MaterialDialog dialog) {
                        finish();
                        return null;
                    }
                });
                return true;
            }
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The banner is paused before the activity pauses and resumed after it resumes.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every return picks up record changes made while another screen was on top.
        recordsAdapter.loadRecords();
        if (adView != null) {
            adView.resume();
        }
        refreshUi();
    }

    private void unbindRecorderService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The receiver is unregistered and the timer cancelled before the adapter and views are
     * nulled. This way a late broadcast cannot reach a null adapter. A queued timer post also sees
     * token 0 and skips updateTimerDisplay.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.cyvelor.common.CustomDialogLogger.debug("on destroy");
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        unbindRecorderService();
        stopTimer();
        unregisterReceiver(updateReceiver);

        openListButton = null;
        closeListButton = null;
        pauseButton = null;
        recordButton = null;
        counterText = null;
        recordsList = null;
        recordsAdapter.clear();
        recordsAdapter = null;
        circleView.release();
        circleView = null;
        newIcon = null;
    }

    /**
     * Reverse of showList: slides from rest down by dy, leaving only the dock visible. The list
     * stays VISIBLE while it moves and becomes INVISIBLE only when the animation ends, which is
     * also when listAnimating clears.
     */
    private void hideList() {
        closeListButton.animate().rotationBy(-180).setDuration(500).start();
        int dy = listParent.getHeight() - this.findViewById(R.id.list_dock).getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, dy);
        animation.setDuration(500);
        animation.setInterpolator(new CubicInterpolator(EasingType.OUT));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listParent.setVisibility(View.INVISIBLE);
                listAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        listParent.startAnimation(animation);
        listAnimating = true;
    }

    /**
     * On success, the level range is reset, the service shows its recording notification, the
     * timer starts and the controls switch to the recording state. Any failure, including an
     * unbound service, shows the not-initialised dialog.
     */
    private void startRecordingOrPrompt() {
        if (recorderService != null) {
            // stopRecording makes the same choice, so the service is told the same thing on both
            // calls.
            boolean useExternalStorage = !AppSettings.useInternalStorage(this);
            boolean result = recorderService.startRecording(useExternalStorage);
            if (result) {
                levelInitialized = false;
                recorderService.showRecordingNotification(this.getResources().getString(R.string.recorder_is_working));
                startTimer();
                refreshUi();
            }
            else {
                showRecordNotInitDialog();
            }
        }
        else {
            showRecordNotInitDialog();
        }
    }

    /**
     * Acts only if every requested permission was granted; a partial denial leaves the state
     * unchanged.
     */
    private void onRecordPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            toggleRecording();
        }
    }

    /**
     * Same rule as the handler above, for the request that also includes storage permissions.
     */
    private void onRecordStoragePermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            toggleRecording();
        }
    }

    /**
     * The list opens only after both storage permissions are granted.
     */
    private void onListPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            showList();
        }
    }

    /**
     * Both record and stop go through here after the permission check. Stopping removes the
     * foreground notification after the file is finalised. Starting hides the "new" marker from
     * the previous recording. Nothing happens while the service is unbound.
     */
    private void toggleRecording() {
        if (recorderService != null) {
            if (recorderService.isRecording()) {
                stopRecording();
                recorderService.removeForegroundNotification();
            }
            else {
                startRecordingOrPrompt();
                newIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Single click handler for every button, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.pause_btn: {
            // Pause and resume apply only while a recording is in progress; otherwise the button
            // does nothing.
            if (recorderService != null && recorderService.isRecording()) {
                if (recorderService.isPaused()) {
                    recorderService.resumeRecording();
                } else {
                    recorderService.pauseRecording();
                }
            }
            break;
        }
        case R.id.settings_btn: {
            startActivity(new Intent(this, OptionsActivity.class));
            break;
        }
        case R.id.multi_check_button: {
            recordsAdapter.setSelectionMode(true);
            refreshUi();
            break;
        }
        case R.id.open_list_btn: {
            // Storage permissions are requested before opening the list only below Android 10 and
            // only when records go to external storage. In every other case the list opens at
            // once.
            if (!CommonUtilities.isAndroid10OrLater() && !AppSettings.useInternalStorage(this)) {
                PermissionX.init(this)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onExplainRequestReason(this::showListRationale)
                        .request(this::onListPermissionResult);
                break;
            }
            showList();
            break;
        }
        case R.id.record_btn: {
            // Android 10 and later ask only for RECORD_AUDIO. Earlier versions also ask for both
            // storage permissions. Each path toggles recording only when everything is granted.
            if (CommonUtilities.isAndroid10OrLater()) {
                PermissionX.init(this)
                        .permissions(Manifest.permission.RECORD_AUDIO)
                        .onExplainRequestReason(this::showRecordRationale)
                        .request(this::onRecordPermissionResult);
            } else {
                PermissionX.init(this)
                        .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onExplainRequestReason(this::showRecordStorageRationale)
                        .request(this::onRecordStoragePermissionResult);
            }
            break;
        }
        case R.id.close_list_btn: {
            hideList();
            break;
        }
        case R.id.delete_button: {
            // With nothing selected, a toast replaces the dialog; otherwise the confirm text
            // includes the count.
            int delCount = recordsAdapter.getSelectedCount();
            if (delCount == 0) {
                Toast.makeText(this, this.getResources().getString(R.string.no_records_selected), Toast.LENGTH_SHORT).show();
            } else {
                DialogUtils.showMessageDialog(this, this.getResources().getString(R.string.delete_confirm_fmt, delCount), R.string.common_dialog_ok, R.string.common_dialog_cancel, (dialog) -> this.deleteSelected(dialog), null);
            }
            break;
        }
        case R.id.send_button: {
            sendSelected();
            break;
        }
        }
    }

    /**
     * Several selected files go to ShareUtils together, and a single file uses the same path as
     * the context-menu share. An empty or null selection only shows a toast.
     */
    void sendSelected() {
        List<String> paths = recordsAdapter.getSelectedPaths();
        if (paths == null || paths.size() == 0) {
            Toast.makeText(this, this.getResources().getString(R.string.no_records_selected), Toast.LENGTH_SHORT).show();
        }
        else {
            if (paths.size() > 1) {
                ShareUtils.shareFilePaths(paths, this);
            }
            else {
                shareFile(paths.get(0));
            }
        }
    }

    private void shareFile(String path) {
        try {
            File file = new File(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (CommonUtilities.isNougatOrLater() || AppSettings.useInternalStorage(this)) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, this.getPackageName(), new File(path)));
            }
            else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("audio/*");
            startActivity(Intent.createChooser(shareIntent, this.getResources().getString(R.string.common_share)));
        } catch (Exception exp) {
            Toast.makeText(this, "No apps installed can send this audio", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The old thread is cancelled first, so at most one thread's token matches recordingStartTime.
     */
    private void startTimer() {
        if (timerThread != null) {
            timerThread.cancel();
            timerThread = null;
        }
        recordingStartTime = System.currentTimeMillis();
        timerThread = new TimerThread(recordingStartTime);
        timerThread.start();
    }

    private void stopTimer() {
        if (timerThread != null) {
            timerThread.cancel();
            timerThread = null;
        }
    }

    /**
     * Runs on the UI thread for each timer tick. The elapsed time is SystemClock.elapsedRealtime()
     * minus the service's record time. The int cast overflows after about 24.8 days of recording.
     * While paused, only the pause text is shown and the level circle is left as it was.
     */
    private void updateTimerDisplay() {
        if (recorderService != null && recorderService.isRecording()) {
            int timeRecordedInMillis = (int) (SystemClock.elapsedRealtime() - recorderService.getRecordTime());
            if (recorderService.isPaused()) {
                counterText.setText(R.string.pause);
            } else {
                counterText.setText(Utilities.getTimeText(this, timeRecordedInMillis));
                if (recorderService != null && recorderService.hasActiveRecorder()) {
                    float level = recorderService.getAmplitude();
                    // The first sample sets min and max to the same value. Later samples only
                    // widen the range.
                    if (!levelInitialized) {
                        minLevel = maxLevel = level;
                        levelInitialized = true;
                    } else {
                        if (level > maxLevel) {
                            maxLevel = level;
                        }
                        if (level < minLevel) {
                            minLevel = level;
                        }
                    }
                    // A range narrower than 0.0001, such as right after the first sample, is
                    // skipped to avoid dividing by nearly zero. Example: min 0.2, max 0.8, level
                    // 0.5 gives (0.5 - 0.2) / 0.6 = 0.5.
                    if (Math.abs(maxLevel - minLevel) > 0.0001f) {
                        float scaleFactor = (level - minLevel) / (maxLevel - minLevel);
                        if (scaleFactor > 1) {
                            scaleFactor = 1;
                        }
                        circleView.setScaleFactor(scaleFactor);
                        circleView.invalidate();
                        circleView.updateExpand();
                    }
                }
            }
        }
    }

    private void stopRecording() {
        // Uses the same storage choice as startRecordingOrPrompt, so the service is told the same
        // location on start and stop.
        boolean useExternalStorage = !AppSettings.useInternalStorage(this);
        boolean fileCreated = recorderService.stopRecording(useExternalStorage);
        stopTimer();
        // The list is reloaded so the new file appears. The "new" marker animates only if the
        // service reports that a file was actually created.
        recordsAdapter.loadRecords();
        refreshUi();
        if (fileCreated) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.new_scale);
            newIcon.setVisibility(View.VISIBLE);
            newIcon.startAnimation(animation);
        }
    }

    /**
     * Recording state shows the stop image, level circle and pause button, and hides the
     * close-list button. Idle state shows the record count in the counter text instead of elapsed
     * time.
     */
    private void updateControls() {
        if (recorderService != null && recorderService.isRecording()) {
            recordButton.setBackgroundResource(R.drawable.stop_button_selector);
            circleView.setVisibility(View.VISIBLE);
            closeListButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setBackgroundResource(R.drawable.record_button_selector);
            circleView.setVisibility(View.INVISIBLE);
            counterText.setText(this.getResources().getString(R.string.record_count_fmt, recordsAdapter.countItems()));
            closeListButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshUi() {
        // The skin is reapplied on every refresh. In selection mode, the bulk select, delete and
        // send controls replace the multi-check button.
        SkinSettings.setTitleAndBg(this, R.id.main_title, R.id.parent_layout, SkinSettings.SKIN_WOOD);
        SkinSettings.setBg(this, R.id.list_parent, SkinSettings.SKIN_WOOD);
        updateControls();
        SkinSettings.setNormalTextColor(this, R.id.title_text, SkinSettings.SKIN_WOOD);
        // The listener is off while the box follows the rows, so a partial selection is kept.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        if (recordsAdapter.isAllSelected()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
        selectAllCheckBox.setOnCheckedChangeListener(this);
        if (recordsAdapter.getSelectionMode()) {
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            multiCheckButton.setVisibility(View.INVISIBLE);
        } else {
            selectAllCheckBox.setVisibility(View.INVISIBLE);
            selectAllText.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            multiCheckButton.setVisibility(View.VISIBLE);
        }
    }

    private AdSize buildAdSize() {
        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Fired only by user taps, because refreshUi detaches this listener while it syncs the box.
     * The dataset notification redraws every row's selection state.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            recordsAdapter.selectAll();
        }
        else {
            recordsAdapter.deselectAll();
        }
        recordsAdapter.notifyDataSetChanged();
    }
}
