/*
 * Builds and renders the list of promoted apps for the app wall. The constructor calls loadItems,
 * which checks each known package against the running app and the installed packages, plus a
 * CommonUtilities promotion flag for three of them. Each kept entry stores a package name with a
 * localized title and promotion text, and the list is then sorted. getView binds each entry to a
 * recycled row and picks the icon from the package name, while getPackageAt lets the activity map
 * a tapped row back to its package. countMissingPromoApps is a separate static count over a subset
 * of the same packages.
 */
package com.cyvelor.common.appwall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppWallAdapter extends BaseAdapter {

	/**
	 * These package names serve as list keys, as icon lookup keys and as the package handed on
	 * when a row is tapped, so changing one affects all three uses.
	 */
	public static final String SKETCH_PACKAGE 	= "com.cyvelor.sketch";
	public static final String FLUID_WALLPAPER_PACKAGE		= "com.cyvelor.fluidwallpaper";
	public static final String FUN_CAMERA_PACKAGE		= "com.cyvelor.funcamera";
	public static final String IMAGE_EDITOR_PACKAGE		= "com.cyvelor.imageeditor";
	public static final String PHOTO_VAULT_PACKAGE		= "com.cyvelor.photovault";
	public static final String PHONE_CLEANER_PACKAGE	= "com.dreamsanya.phonecleaner";
	public static final String	AUDIO_CUTTER_PACKAGE	= "com.androidrocker.audiocutter";
	public static final String	VOICE_CHANGER_PACKAGE	= "com.androidrocker.voicechanger";
	public static final String	QR_SCANNER_PACKAGE		= "com.androidrocker.qrscanner";
	public static final String  TASK_KILLER_PACKAGE = "com.androidrocker.taskkiller";
	public static final String	CALL_BLOCKER_PACKAGE	= "com.androidrocker.callblocker";
	public static final String	SCREENSHOT_PACKAGE		= "com.cyvelor.screenshot";
	public static final String	BLUE_LIGHT_FILTER_PACKAGE = "com.androidrocker.bluelightfilter";
	public static final String	SHAKE_FLASHLIGHT_PACKAGE = "com.androidrocker.shakeflashlight";
	public static final String	ONE_TOUCH_LOCK_PACKAGE = "com.cyvelor.onetouchlocknew";
	public static final String  EASY_VOLUME_CONTROL_PACKAGE	= "com.cyvelor.easyvolumecontrol";
	public static final String  APPS_LOCKER_PACKAGE = "com.cyvelor.appslocker";
	public static final String  VOICE_RECORDER_PACKAGE = "com.cyvelor.voicerecorder";
	public static final String	VOICE_CALL_RECORDER_PACKAGE	= "com.cyvelor.voicecallrecorder";

	LayoutInflater inflater;
	PackageManager packageManager;
	Context context;
	/**
	 * Each entry is (package name, (title, promotion text)). The outer first drives the icon
	 * choice and click handling, and the inner pair is the text shown. Both loadItems and release
	 * clear it.
	 */
	List<Pair<String, Pair<String, String>>> items = new ArrayList<Pair<String, Pair<String, String>>>();

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView promoteText;
	}
	
	/**
	 * Matches the name through a chain of comparisons. Most are case-insensitive, but the blue
	 * light filter and shake flashlight checks are exact. Four packages map to mipmap resources,
	 * and the rest map to drawables.
	 */
	private int getIconResource(String packageName) {
		if(packageName.equalsIgnoreCase(SKETCH_PACKAGE)) {
			return R.drawable.banner_sketch_logo;
		} else if(packageName.equalsIgnoreCase(FLUID_WALLPAPER_PACKAGE)) {
			return R.drawable.banner_fluid_wallpaper_logo;
		} else if(packageName.equalsIgnoreCase(FUN_CAMERA_PACKAGE)) {
			return R.drawable.banner_funcamera_logo;
		} else if(packageName.equalsIgnoreCase(IMAGE_EDITOR_PACKAGE)) {
			return R.drawable.banner_image_editor_logo;
		} else if(packageName.equalsIgnoreCase(PHOTO_VAULT_PACKAGE)) {
			return R.drawable.banner_photo_vault_logo;
		} else if(packageName.equalsIgnoreCase(PHONE_CLEANER_PACKAGE)) {
			return R.drawable.phone_cleaner_logo;
		} else if(packageName.equalsIgnoreCase(AUDIO_CUTTER_PACKAGE)) {
			return R.drawable.audio_cutter_logo;
		} else if(packageName.equalsIgnoreCase(VOICE_CHANGER_PACKAGE)) {
			return R.drawable.voice_changer_logo;
		} else if(packageName.equalsIgnoreCase(QR_SCANNER_PACKAGE)) {
			return R.drawable.qr_scanner_logo;
		} else if(packageName.equalsIgnoreCase(CALL_BLOCKER_PACKAGE)) {
			return R.drawable.call_blocker_logo;
		} else if(packageName.equals(BLUE_LIGHT_FILTER_PACKAGE)) {
			return R.drawable.blue_light_filter_logo;
		} else if(packageName.equals(SHAKE_FLASHLIGHT_PACKAGE)) {
			return R.drawable.shake_flashlight_logo;
		} else if(packageName.equalsIgnoreCase(TASK_KILLER_PACKAGE)) {
			return R.drawable.task_killer_logo;
		}  else if(packageName.equalsIgnoreCase(VOICE_CALL_RECORDER_PACKAGE)) {
			return R.drawable.call_recorder_logo;
		}  else if(packageName.equalsIgnoreCase(EASY_VOLUME_CONTROL_PACKAGE)) {
			return R.mipmap.volume_control_logo;
		}  else if(packageName.equalsIgnoreCase(SCREENSHOT_PACKAGE)) {
			return R.mipmap.screenshot_logo;
		}  else if(packageName.equalsIgnoreCase(APPS_LOCKER_PACKAGE)) {
			return R.mipmap.apps_locker_logo;
		}  else if(packageName.equalsIgnoreCase(VOICE_RECORDER_PACKAGE)) {
			return R.mipmap.voice_recorder_logo;
		}
		
		// Any name not matched above, ONE_TOUCH_LOCK_PACKAGE for instance, falls through to the
		// same logo used for the voice call recorder.
		return R.drawable.call_recorder_logo;
	}

	// Counts the promoted apps that are neither this app nor already installed, out of the ones
	// checked here (the sketch, fluid wallpaper, fun camera, photo vault, image editor and phone
	// cleaner apps are not)
	public static int countMissingPromoApps(Context context) {
		// Each check tests the running app's own package first, so the app never counts itself and
		// skips the install lookup for that package. With thirteen checks, the result ranges from
		// 0 to 13.
		int count = 0;
		String ownPkg = context.getPackageName();
		if(!ownPkg.equals(QR_SCANNER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, QR_SCANNER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(CALL_BLOCKER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, CALL_BLOCKER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(BLUE_LIGHT_FILTER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, BLUE_LIGHT_FILTER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(SHAKE_FLASHLIGHT_PACKAGE) && !CommonUtilities.isPackageInstalled(context, SHAKE_FLASHLIGHT_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(TASK_KILLER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, TASK_KILLER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(VOICE_CALL_RECORDER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, VOICE_CALL_RECORDER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(EASY_VOLUME_CONTROL_PACKAGE) && !CommonUtilities.isPackageInstalled(context, EASY_VOLUME_CONTROL_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(ONE_TOUCH_LOCK_PACKAGE) && !CommonUtilities.isPackageInstalled(context, ONE_TOUCH_LOCK_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(SCREENSHOT_PACKAGE) && !CommonUtilities.isPackageInstalled(context, SCREENSHOT_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(APPS_LOCKER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, APPS_LOCKER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(VOICE_RECORDER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, VOICE_RECORDER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(VOICE_CHANGER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, VOICE_CHANGER_PACKAGE)) {
			++count;
		}
		if(!ownPkg.equals(AUDIO_CUTTER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, AUDIO_CUTTER_PACKAGE)) {
			++count;
		}
		return count;
	}
	
	public String getPackageAt(int index) {
		// Out-of-range positions give null rather than throwing, and after release has emptied the
		// list, every position does.
		if (index >= 0 && index < items.size()) {
			Pair<String, Pair<String, String>> entry = items.get(index);
			return entry.first;
		}
		return null;
	}
	
	/**
	 * Clears the references to the activity's context. After this call loadItems would throw on
	 * the null context and getView returns null, so the adapter must not be used again.
	 */
	public void release() {
		this.context = null;
		this.packageManager = null;
		this.inflater = null;
		// With the list empty, getCount returns 0.
		this.items.clear();
	}
	
	/**
	 * Rebuilds the list from scratch, so calling it again does not duplicate entries. Context must
	 * be non-null. An app is listed only when it is neither the running app nor installed, and the
	 * sketch, fluid wallpaper and fun camera entries also need their CommonUtilities flag. Titles
	 * and texts are read from string resources at this point, so they follow the locale in effect
	 * when loading runs.
	 */
	public void loadItems() {
		items.clear();
		String ownPkg = context.getPackageName();
		// The order of these checks only sets the insertion order; the sort at the end decides the
		// order the list shows.
		if (!ownPkg.equals(SKETCH_PACKAGE) && CommonUtilities.isSketchPromotionAllowed() && !CommonUtilities.isPackageInstalled(context, SKETCH_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.sketch_app_name),
					context.getResources().getString(R.string.sketch_app_name_promotion));
			items.add(new Pair<String, Pair<String, String>>(SKETCH_PACKAGE, entry));
		}
		if (!ownPkg.equals(FLUID_WALLPAPER_PACKAGE) && CommonUtilities.isSketchPromotionAllowed() && !CommonUtilities.isPackageInstalled(context, FLUID_WALLPAPER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.fluid_app_name),
					context.getResources().getString(R.string.fluid_app_name_promotion));
			items.add(new Pair<String, Pair<String, String>>(FLUID_WALLPAPER_PACKAGE, entry));
		}
		if (!ownPkg.equals(FUN_CAMERA_PACKAGE) && CommonUtilities.isFunCameraPromotionAllowed() && !CommonUtilities.isPackageInstalled(context, FUN_CAMERA_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.face_warp_app_name),
					context.getResources().getString(R.string.face_warp_app_name_promotion));
			items.add(new Pair<String, Pair<String, String>>(FUN_CAMERA_PACKAGE, entry));
		}
		if (!ownPkg.equals(PHOTO_VAULT_PACKAGE) && !CommonUtilities.isPackageInstalled(context, PHOTO_VAULT_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.banner_photo_vault_title),
					context.getResources().getString(R.string.banner_photo_vault_promotion));
			items.add(new Pair<String, Pair<String, String>>(PHOTO_VAULT_PACKAGE, entry));
		}
		if (!ownPkg.equals(IMAGE_EDITOR_PACKAGE) && !CommonUtilities.isPackageInstalled(context, IMAGE_EDITOR_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.banner_image_editor_title),
					context.getResources().getString(R.string.banner_image_editor_promotion));
			items.add(new Pair<String, Pair<String, String>>(IMAGE_EDITOR_PACKAGE, entry));
		}
		if (!ownPkg.equals(PHONE_CLEANER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, PHONE_CLEANER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.phone_cleaner_app_name),
					context.getResources().getString(R.string.phone_cleaner_promote_text));
			items.add(new Pair<String, Pair<String, String>>(PHONE_CLEANER_PACKAGE, entry));
		}
		if(!ownPkg.equals(QR_SCANNER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, QR_SCANNER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.qr_scanner_app_name),
					context.getResources().getString(R.string.qr_scanner_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(QR_SCANNER_PACKAGE, entry));
		}
		if(!ownPkg.equals(VOICE_CALL_RECORDER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, VOICE_CALL_RECORDER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.call_recorder_app_name),
					context.getResources().getString(R.string.call_recorder_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(VOICE_CALL_RECORDER_PACKAGE, entry));
		}
		if(!ownPkg.equals(VOICE_RECORDER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, VOICE_RECORDER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.voice_recorder_app_name),
					context.getResources().getString(R.string.voice_recorder_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(VOICE_RECORDER_PACKAGE, entry));
		}
		
		if(!ownPkg.equals(AUDIO_CUTTER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, AUDIO_CUTTER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.audio_cutter_app_name),
					context.getResources().getString(R.string.audio_cutter_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(AUDIO_CUTTER_PACKAGE, entry));
		}
		if(!ownPkg.equals(VOICE_CHANGER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, VOICE_CHANGER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.voice_changer_app_name),
					context.getResources().getString(R.string.voice_changer_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(VOICE_CHANGER_PACKAGE, entry));
		}

		if(!ownPkg.equals(CALL_BLOCKER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, CALL_BLOCKER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.call_blocker_app_name),
					context.getResources().getString(R.string.call_blocker_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(CALL_BLOCKER_PACKAGE, entry));
		}
		if(!ownPkg.equals(SCREENSHOT_PACKAGE) && !CommonUtilities.isPackageInstalled(context, SCREENSHOT_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.screenshot_app_name),
					context.getResources().getString(R.string.screenshot_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(SCREENSHOT_PACKAGE, entry));
		}
		if(!ownPkg.equals(BLUE_LIGHT_FILTER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, BLUE_LIGHT_FILTER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.blue_light_filter_app_name),
					context.getResources().getString(R.string.blue_light_filter_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(BLUE_LIGHT_FILTER_PACKAGE, entry));
		}
		if(!ownPkg.equals(SHAKE_FLASHLIGHT_PACKAGE) && !CommonUtilities.isPackageInstalled(context, SHAKE_FLASHLIGHT_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.shake_flashlight_app_name),
					context.getResources().getString(R.string.shake_flashlight_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(SHAKE_FLASHLIGHT_PACKAGE, entry));
		}
		if(!ownPkg.equals(APPS_LOCKER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, APPS_LOCKER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.apps_locker_app_name),
					context.getResources().getString(R.string.apps_locker_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(APPS_LOCKER_PACKAGE, entry));
		}
		
		if(!ownPkg.equals(EASY_VOLUME_CONTROL_PACKAGE) && !CommonUtilities.isPackageInstalled(context, EASY_VOLUME_CONTROL_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.volume_control_app_name),
					context.getResources().getString(R.string.volume_control_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(EASY_VOLUME_CONTROL_PACKAGE, entry));
		}
		if(!ownPkg.equals(TASK_KILLER_PACKAGE) && !CommonUtilities.isPackageInstalled(context, TASK_KILLER_PACKAGE)) {
			Pair<String, String> entry = new Pair<String, String>(context.getResources().getString(R.string.task_killer_app_name),
					context.getResources().getString(R.string.task_killer_promotion_text));
			items.add(new Pair<String, Pair<String, String>>(TASK_KILLER_PACKAGE, entry));
		}

		// Sorting runs once all entries are added, so each load gives a fresh random order apart
		// from the phone cleaner. Positions reported by the list therefore index this sorted
		// order, which getView and getPackageAt both read.
		Collections.sort(items, new PromoOrderComparator());
	}
	
	// Puts the phone cleaner first and shuffles the rest randomly
	private class PromoOrderComparator implements Comparator<Pair<String, Pair<String, String>>> {
		@Override
		public int compare(Pair<String, Pair<String, String>> lhs, Pair<String, Pair<String, String>> rhs) {
			// The phone cleaner wins every comparison it takes part in, from either side, so
			// whenever it is listed it ends at index 0. It is added at most once, so the two
			// checks never both apply to one pair.
			if (lhs.first.equals(PHONE_CLEANER_PACKAGE))
				return -1;
			if (rhs.first.equals(PHONE_CLEANER_PACKAGE))
				return 1;
			// Otherwise returns -1, 0 or 1. Math.random() * 30 is truncated to 0..29, reduced mod
			// 3 to 0..2 and shifted down by one; for example, 17 gives 17 % 3 = 2, so 1, which
			// ranks lhs after rhs. The same pair can get different answers on different calls.
			return ((int) (Math.random() * 30)) % 3 - 1;
		}
	}

	/**
	 * Context must be non-null. The adapter is populated before it is returned, with all install
	 * checks and string lookups done up front.
	 */
	public AppWallAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.packageManager = this.context.getPackageManager();
	
		// loadItems must run last because it reads context, which has to be set by this point.
		loadItems();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids do not follow an entry across reloads when the random
		// sort reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rejects positions outside the list, which after release means every position.
		if(position < 0 || position >= items.size()) {
			return null;
		}
		
		View view;
		ViewHolder holder;
		
		Pair<String, Pair<String, String>> entry = items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Because no parent is passed, the row layout's root layout attributes are not turned
			// into layout params at inflation.
			view = inflater.inflate(R.layout.app_wall_item, null);
			
			holder.icon = (ImageView)view.findViewById(R.id.app_icon);
			holder.title = (TextView)view.findViewById(R.id.app_wall_item_title);
			holder.promoteText = (TextView)view.findViewById(R.id.app_wall_promote_text);
			
			view.setTag(holder);
		} else {
			// A recycled row already carries the ViewHolder set by the branch above, so only its
			// contents need rebinding.
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		// All three views are set on every call, because a recycled row would otherwise still show
		// the previous entry's icon and text.
		int icon = getIconResource(entry.first);
		String appName = entry.second.first;
		String promoteText = entry.second.second;
		
		holder.icon.setImageResource(icon);
		holder.title.setText(appName);
		holder.promoteText.setText(promoteText);
		
		return view;
	}

}
