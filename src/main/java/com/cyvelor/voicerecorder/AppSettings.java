/*
 * Keeps the app's settings in the default SharedPreferences: the audio quality level, the record
 * count, the review prompt flag and the MP3 format choices, which are stored as indexes. Every
 * setter writes with commit(), so the value is on disk when the call returns. Quality is held to 0
 * to 6 both when read and when written, and any other value becomes HIGH_QUALITY. The storage
 * location is not stored; it is worked out on each call from the Android version and the write
 * permission.
 */
package com.cyvelor.voicerecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.cyvelor.common.commonutils.CommonUtilities;

public class AppSettings {
	
	/**
	 * Lower numbers mean higher quality, and quality() and setQuality() accept only
	 * HIGHEST_QUALITY (0) to LOWEST_QUALITY (6).
	 */
	public static final int HIGHEST_QUALITY = 0;
	public static final int HIGHER_QUALITY = 1;
	public static final int HIGH_QUALITY = 2;
	public static final int NORMAL_QUALITY = 3;
	public static final int LOW_QUALITY = 4;
	public static final int LOWER_QUALITY = 5;
	public static final int LOWEST_QUALITY = 6;

	private static final String AUDIO_QUALITY = "audio_quality";
	/**
	 * These two keys are public, unlike the others, so other code can name these preference keys
	 * directly.
	 */
	public static final String RECORD_COUNT = "record_count";
	public static final String PROMPT_REVIEW = "prompt_review";
	private static final String MP3_MODE = "mp3_mode";
	private static final String MP3_BITRATE = "mp3_bitrate";
	private static final String VBR_LEVEL = "vbr_level";
	private static final String SAMPLE_RATE = "sample_rate";
	private static final String CHANNEL = "channel";

	public static boolean shouldPromptReview(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so a review is prompted until false has been stored through
		// setPromptReview.
		boolean value = sp.getBoolean(AppSettings.PROMPT_REVIEW, true);
		return value;
	}

	public static void setPromptReview(Context context, boolean bPrompt) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(AppSettings.PROMPT_REVIEW, bPrompt).commit();
	}

	public static int getRecordCount(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		int value = sp.getInt(AppSettings.RECORD_COUNT, 0);
		return value;
	}

	public static void setRecordCount(Context context, int value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(AppSettings.RECORD_COUNT, value)
				.commit();
	}

	public static int quality(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key yields HIGH_QUALITY (2), and a stored 9, for example, fails the range test
		// below and also yields 2.
		int quality = sp.getInt(AppSettings.AUDIO_QUALITY, HIGH_QUALITY);
		if (quality < HIGHEST_QUALITY || quality > LOWEST_QUALITY) { // fall back to the default for out-of-range values
			quality = HIGH_QUALITY;
		}
		return quality;
	}

	public static void setQuality(Context context, int quality) {

		// Out-of-range input is stored as HIGH_QUALITY instead of being rejected:
		// setQuality(context, -1) stores 2.
		if (quality < HIGHEST_QUALITY || quality > LOWEST_QUALITY) {
			quality = HIGH_QUALITY;
		}
		
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(AppSettings.AUDIO_QUALITY, quality).commit();
	}

	/**
	 * The audio format values are stored as indexes into the string arrays mp3_modes,
	 * mp3_bitrates, vbr_levels, sample_rates and audio_channels that AudioFormatActivity shows.
	 */
	private static int getIndex(Context context, String key, int defaultIndex) {
		// Unlike quality(), no range check is done here, so callers get the stored index exactly
		// as it was saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultIndex);
	}

	private static void setIndex(Context context, String key, int index) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, index).commit();
	}

	/**
	 * 0 is constant bitrate, 1 variable bitrate.
	 */
	public static int getMp3Mode(Context context) {
		return getIndex(context, MP3_MODE, 0);
	}

	public static void setMp3Mode(Context context, int index) {
		setIndex(context, MP3_MODE, index);
	}

	public static int getMp3Bitrate(Context context) {
		// Default index 4 into mp3_bitrates; the bitrate this means depends on that array's
		// entries, and the same holds for vbr_levels below.
		return getIndex(context, MP3_BITRATE, 4);
	}

	public static void setMp3Bitrate(Context context, int index) {
		setIndex(context, MP3_BITRATE, index);
	}

	public static int getVbrLevel(Context context) {
		return getIndex(context, VBR_LEVEL, 4);
	}

	public static void setVbrLevel(Context context, int index) {
		setIndex(context, VBR_LEVEL, index);
	}

	public static int getSampleRate(Context context) {
		return getIndex(context, SAMPLE_RATE, 0);
	}

	public static void setSampleRate(Context context, int index) {
		setIndex(context, SAMPLE_RATE, index);
	}

	/**
	 * 0 is mono, 1 stereo.
	 */
	public static int getChannel(Context context) {
		return getIndex(context, CHANNEL, 0);
	}

	public static void setChannel(Context context, int index) {
		setIndex(context, CHANNEL, index);
	}

	/**
	 * Records go to the app's own storage from Android 10 on, or when writing to external storage
	 * is not permitted; recording, the record list and sharing all go by it.
	 */
	public static boolean useInternalStorage(Context context) {
		// On Android 10 or later the permission is never checked; on earlier versions a denied
		// WRITE_EXTERNAL_STORAGE sends records to the app's own storage.
		return CommonUtilities.isAndroid10OrLater()
				|| ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
	}

	/**
	 * Gives the same answer as useInternalStorage, under a second name.
	 */
	public static boolean isAudioLocationInternal(Context context) {
		return useInternalStorage(context);
	}
}
