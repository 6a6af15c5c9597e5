/*
 * Stores the time an app wall was last shown as a long in a private SharedPreferences file named
 * after this class, read and written through one lazily cached static SharedPreferences instance.
 */
package com.cyvelor.common.appwall;

import android.content.Context;
import android.content.SharedPreferences;

public class AppWallSettings
{
	private final static String LAST_APP_WALL_SHOWN = "last_app_wall_shown";
	
	private static SharedPreferences mSp;
	
	public static long getLastAppWallShowTime(Context context)
	{
		SharedPreferences sp = getSP(context);
		// Returns 0 when no time has been saved yet.
		return sp.getLong(LAST_APP_WALL_SHOWN, 0);
	}
	
	public static void setLastAppWallShowTime(Context context, long time)
	{
		SharedPreferences sp = getSP(context);
		sp.edit().putLong(LAST_APP_WALL_SHOWN, time).commit();
	}
		
	static SharedPreferences getSP(Context context)
	{
		if(mSp == null)
		{
			mSp = context.getSharedPreferences(AppWallSettings.class.getName(), Context.MODE_PRIVATE);
		}
		return mSp;
	}
}
