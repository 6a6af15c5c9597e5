/*
 * Picks per-skin drawables and colors from a skin number saved in shared preferences, and applies
 * them to an activity's views. Each getter reads the number through currentSkin, which falls back
 * to the caller's defaultSkin when nothing is saved, and maps it to a resource. The set methods
 * look views up by id and apply the getters' results. setCurrentSkin stores a new choice that
 * later lookups pick up, and all of these share one cached preferences object.
 */
package com.cyvelor.common.skins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cyvelor.common.appwall.AppWallSettings;
import com.cyvelor.common.customdialog.R;

public class SkinSettings {

	/**
	 * Preference key for the saved skin number; defaultSkin is used only while no value is stored
	 * under this key.
	 */
	private static final String CURRENT_SKIN = "current_skin";
	public static final int SKIN_BLACK = 0;
	public static final int SKIN_LIGHT_GRAY = 1;
	public static final int SKIN_WOOD = 2;

	/**
	 * Returns a drawable resource id, not a loaded drawable; for example, a saved skin of 2 yields
	 * wood_separator, and a saved 5 yields black_separator through the default branch.
	 */
	public static int getSeparator(Context context, int defaultSkin) {
		int resId;

		int skin = currentSkin(context, defaultSkin);
		switch (skin) {
		case SKIN_BLACK:
		// Grouping default with SKIN_BLACK, here and in every getter below, sends unknown skin
		// numbers to the black resources instead of leaving resId unassigned.
		default:
			resId = R.drawable.black_separator;
			break;
		case SKIN_LIGHT_GRAY:
			resId = R.drawable.light_gray_separator;
			break;
		case SKIN_WOOD:
			resId = R.drawable.wood_separator;
			break;
		}

		return resId;
	}

	public static int getTitleBg(Context context, int defaultSkin) {
		int resId;

		int skin = currentSkin(context, defaultSkin);
		switch (skin) {
		case SKIN_BLACK:
		default:
			resId = R.drawable.black_title;
			break;
		case SKIN_LIGHT_GRAY:
			resId = R.drawable.light_gray_title;
			break;
		case SKIN_WOOD:
			resId = R.drawable.wood_title;
			break;
		}

		return resId;
	}

	public static int getBackgroundResId(Context context, int defaultSkin) {
		int resId;

		int skin = currentSkin(context, defaultSkin);
		switch (skin) {
		case SKIN_BLACK:
		default:
			resId = R.drawable.black_background;
			break;
		case SKIN_LIGHT_GRAY:
			resId = R.drawable.light_gray_background;
			break;
		case SKIN_WOOD:
			resId = R.drawable.wood_background;
			break;
		}

		return resId;
	}

	public static int getNormalTextColor(Context context, int defaultSkin) {
		int resId;

		int skin = currentSkin(context, defaultSkin);
		switch (skin) {
		case SKIN_BLACK:
		default:
			resId = R.color.black_normal_text_color;
			break;
		case SKIN_LIGHT_GRAY:
			resId = R.color.light_gray_normal_text_color;
			break;
		case SKIN_WOOD:
			resId = R.color.wood_normal_text_color;
			break;
		}

		// Unlike the drawable getters, the color getters resolve the id to a packed color int
		// through the context's resources.
		int currentColor = context.getResources().getColor(resId);
		return currentColor;
	}

	public static int getListTextColor(Context context, int defaultSkin) {
		int resId;

		int skin = currentSkin(context, defaultSkin);
		switch (skin) {
		case SKIN_BLACK:
		default:
			resId = R.color.black_list_text_color;
			break;
		case SKIN_LIGHT_GRAY:
			resId = R.color.light_gray_list_text_color;
			break;
		case SKIN_WOOD:
			resId = R.color.wood_list_text_color;
			break;
		}

		int currentColor = context.getResources().getColor(resId);
		return currentColor;
	}

	public static int getSettingsTextColor(Context context, int defaultSkin) {
		int resId;

		int skin = currentSkin(context, defaultSkin);
		switch (skin) {
		case SKIN_BLACK:
		default:
			resId = R.color.black_settings_text_color;
			break;
		case SKIN_LIGHT_GRAY:
			resId = R.color.light_gray_settings_text_color;
			break;
		case SKIN_WOOD:
			resId = R.color.wood_settings_text_color;
			break;
		}

		int currentColor = context.getResources().getColor(resId);
		return currentColor;
	}

	public static int getTitleTextColor(Context context, int defaultSkin) {
		int resId;

		int skin = currentSkin(context, defaultSkin);
		switch (skin) {
		case SKIN_BLACK:
		default:
			resId = R.color.black_title_text_color;
			break;
		case SKIN_LIGHT_GRAY:
			resId = R.color.light_gray_title_text_color;
			break;
		case SKIN_WOOD:
			resId = R.color.wood_title_text_color;
			break;
		}

		int currentColor = context.getResources().getColor(resId);
		return currentColor;
	}

	/**
	 * A saved value overrides defaultSkin; with nothing stored and defaultSkin 1 the result is 1,
	 * but once 2 is stored the result is 2 whatever default is passed.
	 */
	public static int currentSkin(Context context, int defaultSkin) {
		SharedPreferences sp = getSP(context);
		return sp.getInt(CURRENT_SKIN, defaultSkin);
	}

	public static void setCurrentSkin(Context context, int skin) {
		SharedPreferences sp = getSP(context);
		// commit writes to storage synchronously before returning, and the next currentSkin call
		// reads the new number.
		sp.edit().putInt(CURRENT_SKIN, skin).commit();
	}

	/**
	 * Filled on first use and reused afterwards, so the first context passed in opens the
	 * preferences file; the file name comes from AppWallSettings' class name, not this class.
	 */
	static private SharedPreferences mSp;

	static SharedPreferences getSP(Context context) {
		if (mSp == null)
			mSp = context.getSharedPreferences(AppWallSettings.class.getName(),
					Context.MODE_PRIVATE);
		return mSp;
	}

	/**
	 * The id must name a TextView in the activity's current layout, since the result is cast and
	 * recolored directly.
	 */
	public static void setNormalTextColor(Activity activity, int id,
			int defaultSkin) {
		TextView tv = (TextView) activity.findViewById(id);
		tv.setTextColor(getNormalTextColor(activity, defaultSkin));
	}

	public static void setTitleTextColor(Activity activity, int id,
			int defaultSkin) {
		TextView tv = (TextView) activity.findViewById(id);
		tv.setTextColor(getTitleTextColor(activity, defaultSkin));
	}

	public static void setTitleAndBg(Activity activity, int titleId, int bgId,
			int defaultSkin) {
		activity.findViewById(titleId).setBackgroundResource(
				getTitleBg(activity, defaultSkin));
		View view = activity.findViewById(bgId);
		view.setBackgroundResource(getBackgroundResId(activity, defaultSkin));
		// Only the light gray background is retiled; the other skins' backgrounds keep their
		// default drawing.
		if (currentSkin(activity, defaultSkin) == SKIN_LIGHT_GRAY)
			fixBackgroundRepeat(view);
	}

	public static void setTitle(Activity activity, int titleId, int defaultSkin) {
		activity.findViewById(titleId).setBackgroundResource(
				getTitleBg(activity, defaultSkin));
	}

	public static void setBg(Activity activity, int bgId, int defaultSkin) {
		View view = activity.findViewById(bgId);
		view.setBackgroundResource(getBackgroundResId(activity, defaultSkin));
		if (currentSkin(activity, defaultSkin) == SKIN_LIGHT_GRAY)
			fixBackgroundRepeat(view);
	}

	public static void setSeparator(Activity activity, int id, int defaultSkin) {
		View view = activity.findViewById(id);
		view.setBackgroundResource(getSeparator(activity, defaultSkin));
	}

	// Makes a bitmap background tile in both directions
	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg != null) {
			// Only bitmap backgrounds accept a tile mode; a null background or other drawable
			// kinds are left as they are.
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate(); // make sure that we aren't sharing state
				// REPEAT on both axes tiles the bitmap across the view instead of stretching it to
				// fill the bounds.
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}
}
