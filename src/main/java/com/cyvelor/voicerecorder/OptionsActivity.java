/*
 * Options menu for the recorder, built on BaseOptionsActivity. It adds a settings entry and a
 * recording-interrupted entry to the base entries, supplying their titles, icons and actions, and
 * handles all other ids through the base class. The interrupted entry starts a chain of screens,
 * each one started from the previous one's activity result. The screen also loads one of two kinds
 * of ad and re-applies wood skin colours on each resume.
 */
package com.cyvelor.voicerecorder;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cyvelor.common.BaseOptionsActivity;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.materialdlg.MaterialDialogHelper;
import com.cyvelor.common.skins.SkinSettings;

public class OptionsActivity extends BaseOptionsActivity {
    /**
     * Request codes that mark each step of the interruption-hint chain in onActivityResult.
     */
    static final int REQUEST_AUTO_START = 0;
    static final int REQUEST_BATTERY_OPTIMIZATION = 1;
    /**
     * Option ids handled in this class. Any id not matched here goes to the base class.
     */
    static final int ID_INTERRUPTED = 7;
    static final int ID_SETTINGS = 6;

    @Override
    protected String getOptionTitle(int id) {
        switch (id) {
            case ID_SETTINGS:
                return getResources().getString(R.string.common_settings);
            case ID_INTERRUPTED:
                return getResources().getString(R.string.recording_interrupted);
            default:
                return super.getOptionTitle(id);
        }
    }

    @Override
    protected int getOptionIcon(int id) {
        switch (id) {
            case ID_SETTINGS:
                return R.drawable.ic_settings;
            case ID_INTERRUPTED:
                return R.drawable.ic_stopped;
            default:
                return super.getOptionIcon(id);
        }
    }

    @Override
    protected void onOptionSelected(int id) {
        switch (id) {
            case ID_SETTINGS:
                startActivity(new Intent(this, AudioFormatActivity.class));
                break;
            case ID_INTERRUPTED:
                // The result arrives in onActivityResult as REQUEST_AUTO_START and moves on to the
                // battery step.
                CommonUtilities.showAutoStartHint(this, R.string.voice_recorder_app_name, R.mipmap.voice_recorder_logo, REQUEST_AUTO_START);
                break;
            default:
                super.onOptionSelected(id);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code moves the chain forward. The auto-start step leads to the
        // battery-optimization dialog, whose result leads to a final message.
        if (requestCode == REQUEST_AUTO_START) {
            CommonUtilities.showBatteryOptimizationDialogForResult(this, R.string.voice_recorder_app_name, R.mipmap.voice_recorder_logo, REQUEST_BATTERY_OPTIMIZATION);
        } else if (requestCode == REQUEST_BATTERY_OPTIMIZATION) {
            MaterialDialogHelper.showMessageDialog(this, R.string.interrupt_further_hint, R.string.common_dialog_ok, -1, null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interrupted entry is offered only on Marshmallow or later.
        if(CommonUtilities.isMarshmallowOrLater())
            addOptionItem(ID_INTERRUPTED);
        addOptionItem(ID_SETTINGS);
        addOptionItem(OPTION_LANGUAGE);
        addOptionItem(OPTION_FEEDBACK);
        addOptionItem(OPTION_RATE);
        addOptionItem(OPTION_SHARE);
        addOptionItem(OPTION_PRIVACY);
        addOptionItem(OPTION_ABOUT);
        // A native ad loads when a specific package is installed; otherwise a web ad is shown.
        if(CommonUtilities.isPackageInstalled(this, "com.cyvelor.fluidwallpaper")) {
            loadNativeAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", R.color.my_native_ad_bg, R.color.my_native_titile, R.color.my_native_body, R.color.my_native_call_to_action_text, R.color.my_native_call_to_action_bg, R.color.my_native_other_text);
        } else {
            showWebAd("https://webgl.example/webgl/sim2.html", 0xff808080);
        }
        // A missing action bar or any other failure while setting the title is ignored.
        try {
            getSupportActionBar().setTitle(R.string.voice_recorder_app_name);
        } catch (Throwable t) {}
    }

    @Override
    protected String getAppName() {
        return "SampleStudio";
    }

    @Override
    protected String getPrivacyPolicyUrl() {
        return "http://policy.example/privacy-policy.html";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skin colours are re-read on every resume, not only at creation.
        setAdapterTextColor(SkinSettings.getSettingsTextColor(this, SkinSettings.SKIN_WOOD));
        setParentBackground(SkinSettings.getBackgroundResId(this, SkinSettings.SKIN_WOOD));
        applyAppBarColors(SkinSettings.getTitleBg(this, SkinSettings.SKIN_WOOD), SkinSettings.getTitleTextColor(this, SkinSettings.SKIN_WOOD));
    }
}
