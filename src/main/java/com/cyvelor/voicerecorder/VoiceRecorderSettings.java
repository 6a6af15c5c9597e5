package com.cyvelor.voicerecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values are kept in the default SharedPreferences. Quality runs from 0 (highest) to 6 (lowest).
 */
public class VoiceRecorderSettings {
	
	public static final int HIGHEST_QUALITY = 0;
	public static final int HIGHER_QUALITY = 1;
	public static final int HIGH_QUALITY = 2;
	public static final int NORMAL_QUALITY = 3;
	public static final int LOW_QUALITY = 4;
	public static final int LOWER_QUALITY = 5;
	public static final int LOWEST_QUALITY = 6;

	private static final String AUDIO_QUALITY = "audio_quality";
	public static final String RECORD_COUNT = "record_count";
	public static final String PROMPT_REVIEW = "prompt_review";

	/**
	 * Defaults to true until it is set.
	 */
	public static boolean promptReview(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean value = sp.getBoolean(VoiceRecorderSettings.PROMPT_REVIEW, true);
		return value;
	}

	public static void setPromptReview(Context context, boolean bPrompt) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the value is on disk when this returns.
		sp.edit().putBoolean(VoiceRecorderSettings.PROMPT_REVIEW, bPrompt).commit();
	}

	public static int recordCount(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to 0 when nothing has been stored.
		int value = sp.getInt(VoiceRecorderSettings.RECORD_COUNT, 0);
		return value;
	}

	public static void setRecordCount(Context context, int value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(VoiceRecorderSettings.RECORD_COUNT, value)
				.commit();
	}

	public static int quality(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		int quality = sp.getInt(VoiceRecorderSettings.AUDIO_QUALITY, 2);
		// Both the default and the fallback are HIGH_QUALITY (2).
		if (quality < 0 || quality > 6) { // fall back to the default for out-of-range values
			quality = 2;
		}
		return quality;
	}

	public static void setQuality(Context context, int quality) {

		// Out-of-range values are stored as HIGH_QUALITY, so quality() reads back the same value
		// it would have used anyway.
		if (quality < 0 || quality > 6) {
			quality = 2;
		}
		
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(VoiceRecorderSettings.AUDIO_QUALITY, quality).commit();
	}
}
