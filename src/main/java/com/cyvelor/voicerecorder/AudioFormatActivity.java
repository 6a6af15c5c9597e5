/*
 * Screen for choosing recording settings: MP3 mode, bitrate, VBR level, sample rate and channel,
 * each shown in a spinner. AppSettings holds the values, and the int fields mirror them as the
 * selected indices. When a spinner changes, the new value is stored and dependent limits are
 * adjusted. setupSpinners then rebuilds all the spinners from settings, which also refreshes the
 * fields. Mode decides whether the bitrate group or the VBR group is visible.
 */
package com.cyvelor.voicerecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.constraintlayout.widget.Group;

import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.appwall.AppWallActivity;
import com.cyvelor.common.skins.SkinSettings;

import java.util.Arrays;
import java.util.List;

public class AudioFormatActivity extends LanguageActivity implements View.OnClickListener,
        android.widget.AdapterView.OnItemSelectedListener {

    /**
     * Cached indices. A selection equal to the cached one is ignored in onItemSelected.
     */
    int bitrateIndex;
    int sampleRateIndex;
    int channelIndex;
    int modeIndex;
    int vbrLevelIndex;
    int formatIndex;

    /**
     * Reloads every spinner from AppSettings, with fresh adapters and selections. Calling it again
     * after a settings change is how dependent corrections show up on screen.
     */
    private void setupSpinners() {
        //mode
        Spinner modeSpinner = (Spinner)findViewById(R.id.mode_spinner);
        modeSpinner.setOnItemSelectedListener(this);
        List<String> modeList = Arrays.asList(getResources().getStringArray(R.array.mp3_modes));
        BitrateAdapter modeAdapter = new BitrateAdapter(this, modeList);
        modeSpinner.setAdapter(modeAdapter);
        int mode = AppSettings.getMp3Mode(this);
        Group vbrLevelGroup = (Group)findViewById(R.id.vbr_group);
        Group bitrateGroup = (Group)findViewById(R.id.bitrate_group);
        // Mode 0 shows the bitrate controls; any other mode shows the VBR level controls instead.
        if(mode == 0) {
            vbrLevelGroup.setVisibility(View.GONE);
            bitrateGroup.setVisibility(View.VISIBLE);
            modeIndex = 0;
            modeSpinner.setSelection(0);
        }
        else {
            vbrLevelGroup.setVisibility(View.VISIBLE);
            bitrateGroup.setVisibility(View.GONE);
            modeIndex = 1;
            modeSpinner.setSelection(1);
        }

        Spinner mp3BitrateSpinner = (Spinner)findViewById(R.id.mp3_bitrate_spinner);
        mp3BitrateSpinner.setOnItemSelectedListener(this);
        List<String> bitrateList = Arrays.asList(getResources().getStringArray(R.array.mp3_bitrates));
        BitrateAdapter bitrateAdapter = new BitrateAdapter(this, bitrateList);
        mp3BitrateSpinner.setAdapter(bitrateAdapter);
        bitrateIndex = AppSettings.getMp3Bitrate(this);
        mp3BitrateSpinner.setSelection(bitrateIndex);

        //vbr level
        Spinner vbrLevelSpinner = (Spinner)findViewById(R.id.vbr_level_spinner);
        vbrLevelSpinner.setOnItemSelectedListener(this);
        List<String> vbrLevelList = Arrays.asList(getResources().getStringArray(R.array.vbr_levels));
        BitrateAdapter vbrLevelAdapter = new BitrateAdapter(this, vbrLevelList);
        vbrLevelSpinner.setAdapter(vbrLevelAdapter);
        vbrLevelIndex = AppSettings.getVbrLevel(this);
        vbrLevelSpinner.setSelection(vbrLevelIndex);
            Spinner sampleSpinner = (Spinner) findViewById(R.id.sample_rate_spinner);
            sampleSpinner.setOnItemSelectedListener(this);
            List<String> sampleList = Arrays.asList(getResources().getStringArray(R.array.sample_rates));
            BitrateAdapter sampleAdapter = new BitrateAdapter(this, sampleList);
            sampleSpinner.setAdapter(sampleAdapter);
            sampleRateIndex = AppSettings.getSampleRate(this);
            sampleSpinner.setSelection(sampleRateIndex);
        Spinner channelSpinner = (Spinner) findViewById(R.id.channel_spinner);
        channelSpinner.setOnItemSelectedListener(this);
        List<String> channelList = Arrays.asList(getResources().getStringArray(R.array.audio_channels));
        BitrateAdapter channelAdapter = new BitrateAdapter(this, channelList);
        channelSpinner.setAdapter(channelAdapter);
        channelIndex = AppSettings.getChannel(this);
        channelSpinner.setSelection(channelIndex);
    }
    /**
     * After a sample-rate change, caps the bitrate index to match. Sample index above 2 caps
     * bitrate at 2, and index 1 or 2 caps it at 5. Index 0 with bitrate 0 moves bitrate to 1. For
     * example, sample 3 with bitrate 4 stores bitrate 2.
     */
    private void adjustSampleRateLimits() {
        int bitrateIdx = AppSettings.getMp3Bitrate(this);
        int sampleRateIdx = AppSettings.getSampleRate(this);
        if(sampleRateIdx > 2) {
            if(bitrateIdx > 2) {
                AppSettings.setMp3Bitrate(this, 2);
            }
        }
        else if(sampleRateIdx > 0) {
            if(bitrateIdx > 5) {
                AppSettings.setMp3Bitrate(this, 5);
            }
        }
        else if(sampleRateIdx == 0 && bitrateIdx == 0) {
            AppSettings.setMp3Bitrate(this, 1);
        }
    }
    /**
     * The reverse of adjustSampleRateLimits, applied after a bitrate change. Bitrate 6 or above
     * forces sample rate 0, and bitrate 3 to 5 caps sample rate at 2. Bitrate 0 with sample 0
     * moves the sample rate to 1. For example, bitrate 4 with sample 3 stores sample 2.
     */
    void adjustBitrateLimits() {
        int bitrateIdx = AppSettings.getMp3Bitrate(this);
        int sampleRateIdx = AppSettings.getSampleRate(this);
        if(bitrateIdx >= 6) {
            AppSettings.setSampleRate(this, 0);
        }
        else if(bitrateIdx >= 3) {
            if(sampleRateIdx > 2)
                AppSettings.setSampleRate(this, 2);
        }
        else if(bitrateIdx == 0 && sampleRateIdx == 0) {
            AppSettings.setSampleRate(this, 1);
        }
    }
    void applySkin() {
        // Every element uses the wood skin.
        SkinSettings.setTitleAndBg(this, R.id.title, R.id.parent_layout, SkinSettings.SKIN_WOOD);
        SkinSettings.setNormalTextColor(this, R.id.gift_promotion_text, SkinSettings.SKIN_WOOD);
        SkinSettings.setSeparator(this, R.id.separator_1, SkinSettings.SKIN_WOOD);
        SkinSettings.setSeparator(this, R.id.separator_change_skin, SkinSettings.SKIN_WOOD);
        SkinSettings.setNormalTextColor(this, R.id.audio_fmt_attention, SkinSettings.SKIN_WOOD);
    }
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.back_btn) {
            finish();
            // Sets the exit animation, which must come right after finish.
            overridePendingTransition(R.anim.anim_activity_enter_sup, R.anim.anim_activity_exit_sup);
        }
        else if(id == R.id.gift_btn) {
            startActivity(new Intent(this, AppWallActivity.class));
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById, including the ones inside setupSpinners.
        setContentView(R.layout.audio_format_activity);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.gift_btn).setOnClickListener(this);
        setupSpinners();

        applySkin();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            // Switching on resource ids relies on them being compile-time constants in this
            // module.
            case R.id.mode_spinner:
                // The early return also skips the callbacks that follow setupSpinners setting the
                // selection to the stored value, which stops rebuild loops.
                if(modeIndex == position)
                    return;
                AppSettings.setMp3Mode(this, position);
                // No field update is needed here, because setupSpinners re-reads the mode and
                // updates modeIndex and the visible group.
                setupSpinners();
                break;
            case R.id.mp3_bitrate_spinner:
                if(bitrateIndex == position)
                    return;
                AppSettings.setMp3Bitrate(this, position);
                // The bitrate limit correction runs before the rebuild, so the sample rate spinner
                // shows the corrected value.
                adjustBitrateLimits();
                setupSpinners();
                break;
            case R.id.channel_spinner:
                if(channelIndex == position)
                    return;
                AppSettings.setChannel(this, position);
                // Channel affects no other setting, so only the cached index is updated and no
                // rebuild happens.
                channelIndex = position;
                break;
            case R.id.vbr_level_spinner:
                if(vbrLevelIndex == position)
                    return;
                AppSettings.setVbrLevel(this, position);
                setupSpinners();
                break;
            case R.id.sample_rate_spinner:
                if(sampleRateIndex == position)
                    return;
                AppSettings.setSampleRate(this, position);
                // Limits are adjusted before the spinners are rebuilt, so any capped bitrate is
                // displayed.
                adjustSampleRateLimits();
                setupSpinners();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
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
