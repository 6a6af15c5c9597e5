/*
 * Checks the audio format screen against AppSettings. Values stored before start show as spinner
 * positions, each spinner pick is written back, and a pick of bitrate or sample rate moves the
 * other one into its allowed range. After start and after each selection, idle() advances the main
 * looper by a second, because spinner selection callbacks are posted to it; without that step, the
 * settings would still hold old values when read. Other tests cover the mode spinner swapping row
 * groups, the lock icon on adapter rows, and the gift and back buttons.
 */
package com.cyvelor.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelor.common.appwall.AppWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The audio format screen: stored values, their limits, the mode rows, lock rows, gift and back. */
@RunWith(RobolectricTestRunner.class)
public class AudioFormatScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AudioFormatActivity start() {
        AudioFormatActivity activity = Robolectric.buildActivity(AudioFormatActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Sets the position and then idles, so the selection listener has run, along with any change
     * it makes to the partner spinner, before the caller asserts.
     */
    private static void select(AudioFormatActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static int shown(AudioFormatActivity activity, int spinnerId) {
        return ((Spinner) activity.findViewById(spinnerId)).getSelectedItemPosition();
    }

    @Test
    public void spinnersShowStoredValuesAndStoreChanges() {
        // Seeded before start so the screen reads them when it builds its spinners.
        AppSettings.setMp3Bitrate(app, 2);
        AppSettings.setSampleRate(app, 3);
        AppSettings.setChannel(app, 1);
        AppSettings.setVbrLevel(app, 7);
        AudioFormatActivity activity = start();
        assertEquals(2, shown(activity, R.id.mp3_bitrate_spinner));
        assertEquals(3, shown(activity, R.id.sample_rate_spinner));
        assertEquals(1, shown(activity, R.id.channel_spinner));
        assertEquals(7, shown(activity, R.id.vbr_level_spinner));
        // The mode was never seeded here and shows position 0.
        assertEquals(0, shown(activity, R.id.mode_spinner));

        // Going to 0 and back to 1 shows that the store follows each change, not only a change
        // away from the seeded value.
        select(activity, R.id.channel_spinner, 0);
        assertEquals(0, AppSettings.getChannel(app));
        select(activity, R.id.channel_spinner, 1);
        assertEquals(1, AppSettings.getChannel(app));
        select(activity, R.id.vbr_level_spinner, 3);
        assertEquals(3, AppSettings.getVbrLevel(app));
    }

    @Test
    public void bitrateAndSampleRateKeepEachOtherWithinLimits() {
        // Seeding sample rate 3 means the first bitrate pick must pull the sample rate down.
        AppSettings.setSampleRate(app, 3);
        AudioFormatActivity activity = start();
        // Bitrate index 6 or more only goes with sample rate index 0.
        select(activity, R.id.mp3_bitrate_spinner, 7);
        assertEquals(0, AppSettings.getSampleRate(app));
        assertEquals(0, shown(activity, R.id.sample_rate_spinner));
        // Sample rate 1 or 2 caps the bitrate at 5, above 2 at index 2.
        select(activity, R.id.sample_rate_spinner, 1);
        // Bitrate is 7 at this point, so moving the sample rate to 1 cuts it down to 5, the cap
        // for that rate.
        assertEquals(5, AppSettings.getMp3Bitrate(app));
        select(activity, R.id.sample_rate_spinner, 4);
        // Sample rate 4 is above 2, so bitrate 5 drops to 2 and the bitrate spinner follows.
        assertEquals(2, AppSettings.getMp3Bitrate(app));
        assertEquals(2, shown(activity, R.id.mp3_bitrate_spinner));
        // Bitrate 3 to 5 caps the sample rate at 2.
        select(activity, R.id.mp3_bitrate_spinner, 4);
        assertEquals(2, AppSettings.getSampleRate(app));
        // Both indexes 0 are never kept together.
        select(activity, R.id.sample_rate_spinner, 0);
        // Bitrate is 4 here, which allows sample rate 0. Picking bitrate 0 then bumps the sample
        // rate to 1, and picking sample rate 0 again bumps the bitrate to 1.
        select(activity, R.id.mp3_bitrate_spinner, 0);
        assertEquals(1, AppSettings.getSampleRate(app));
        select(activity, R.id.sample_rate_spinner, 0);
        assertEquals(1, AppSettings.getMp3Bitrate(app));
    }

    @Test
    public void modeSwitchesBetweenBitrateAndVbrLevelRows() {
        AudioFormatActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bitrate_group).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vbr_group).getVisibility());
        // Mode 1 is stored, hides the bitrate group and shows the VBR level group.
        select(activity, R.id.mode_spinner, 1);
        assertEquals(1, AppSettings.getMp3Mode(app));
        assertEquals(View.GONE, activity.findViewById(R.id.bitrate_group).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vbr_group).getVisibility());
    }

    @Test
    public void rowsPastTheFifthShowTheLock() {
        AudioFormatActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.mp3_bitrate_spinner);
        // A throwaway parent lets the adapter inflate rows outside the spinner's popup; getView
        // positions 4 and 5 are the fifth and sixth rows.
        LinearLayout parent = new LinearLayout(activity);
        View fifth = spinner.getAdapter().getView(4, null, parent);
        View sixth = spinner.getAdapter().getView(5, null, parent);
        assertEquals(View.INVISIBLE, fifth.findViewById(R.id.lock_icon).getVisibility());
        assertEquals(View.VISIBLE, sixth.findViewById(R.id.lock_icon).getVisibility());
        // The locked row's text takes exactly this ARGB colour, and the fifth row only has to
        // differ from it.
        assertEquals(0xFF808080, ((TextView) sixth.findViewById(R.id.bitrate_text_view)).getCurrentTextColor());
        assertTrue(((TextView) fifth.findViewById(R.id.bitrate_text_view)).getCurrentTextColor() != 0xFF808080);
    }

    @Test
    public void giftOpensTheAppWallAndBackCloses() {
        AudioFormatActivity activity = start();
        // getNextStartedActivity returns the intent the button fired; Robolectric does not run the
        // app wall itself.
        activity.findViewById(R.id.gift_btn).performClick();
        assertEquals(AppWallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
