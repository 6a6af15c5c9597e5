/*
 * Builds the paths for recordings and formats sizes and durations for display. Saved recordings go
 * to a SuperVoiceRecorder folder on external storage when it is mounted, and otherwise to a
 * private Records folder. In-progress recordings always go to a private TempRecord folder.
 * checkUnsavedAudios moves whatever is left in TempRecord into the save directory through
 * getSaveFilePath and copyFiles, while clearTempFiles deletes those leftovers instead. Every path
 * helper creates its directory when missing and only logs if that fails.
 */
package com.cyvelor.voicerecorder;

import android.content.Context;
import android.os.Environment;

import com.cyvelor.common.CustomDialogLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Utilities {
	
	/**
	 * The file name is appended unchanged, e.g. "x.amr" becomes ".../SuperVoiceRecorder/x.amr".
	 * The path is returned even if the directory could not be made.
	 */
	public static String getSaveFilePath(Context ctx, String filename) {

		String path = null;

		// checking for external file availability
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/SuperVoiceRecorder/";
		} else {
			path = ctx.getFilesDir().getAbsolutePath() + "/Records/";
		}

		File file = new File(path);
		if (!file.exists()) {
			boolean rst = file.mkdirs();
			if (!rst) {
				CustomDialogLogger.debug("create dir error");
			}
		}

		String fullpath = path + filename;
		return fullpath;
	}

	/**
	 * Picks the folder from the current mount state, using the same rule as getSaveFilePath.
	 */
	public static String getSaveFileDir(Context ctx) {
		// checking for external file availability
		return getSaveFileDir(ctx, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}

	/**
	 * The record directory: with storage, the SuperVoiceRecorder folder on external storage,
	 * otherwise the app-private Records folder. The directory is created when missing.
	 */
	public static String getSaveFileDir(Context ctx, boolean storage) {
		String path = storage ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuperVoiceRecorder/"
				: ctx.getFilesDir().getAbsolutePath() + "/Records/";
		File file = new File(path);
		if (!file.exists() && !file.mkdirs()) {
			CustomDialogLogger.debug("create dir error");
		}
		return path;
	}

	/**
	 * Temporary files stay in internal storage whatever the external storage state is.
	 */
	public static String getTmpFilePath(Context ctx, String filename ) {
		String path = ctx.getFilesDir().getAbsolutePath() + "/TempRecord/";
		File file = new File(path);
		if (!file.exists()) {
			boolean rst = file.mkdirs();
			if (!rst) {
				CustomDialogLogger.debug("create dir error");
			}
		}

		String fullpath = path + filename;
		return fullpath;
	}
	/**
	 * Returns true as soon as TempRecord holds any entry, whether or not each copy succeeded,
	 * because copyFiles reports no result.
	 */
	public static boolean checkUnsavedAudios( Context ctx )
	{
		boolean ret = false;
		String path = ctx.getFilesDir().getAbsolutePath() + "/TempRecord/";
		File file = new File(path);
		if ( file.exists() && file.isDirectory() ) {
			File[] files = file.listFiles();
			if (files != null)
			{
				for ( File f : files )
				{
					String name = f.getName();
					String oldfullpath = f.getAbsolutePath();
					
					// The target keeps the same name in the save directory, and copyFiles
					// overwrites a file that already has that name.
					String newfullpath = getSaveFilePath(ctx, name);
					copyFiles(oldfullpath, newfullpath, true);
					ret = true;
				}
			}
		}
		return ret;
	}
	public static String getFileName( String pathName )
	{
		// A name with no '/' gives lastIndex -1, so the whole string is returned.
		final int lastIndex = pathName.lastIndexOf('/');
		return pathName.substring(lastIndex + 1);
	}
	public static void clearTempFiles( Context ctx )
	{
		String path = ctx.getFilesDir().getAbsolutePath() + "/TempRecord/";
		File file = new File(path);
		if ( file.exists() && file.isDirectory() ) {
			File[] files = file.listFiles();
			if (files != null)
			{
				for ( File f : files )
				{
					// Only direct entries are deleted, and each delete result is ignored.
					f.delete();
				}
			}
		}
	}
	/**
	 * An existing file at newPath is truncated and overwritten. Any exception is swallowed, both
	 * streams are closed in any case, and the original is deleted only after a copy without error.
	 */
	public static void copyFiles(String oldPath, String newPath, boolean delOrignal ) 
	{
    	File newFile = new File( newPath );
    	File oldFile = new File( oldPath );
        try {
        	// createNewFile does nothing when the file already exists. The output stream below
        	// truncates it anyway.
        	newFile.createNewFile();

            try (FileInputStream inStream = new FileInputStream(oldFile);
                 FileOutputStream fs = new FileOutputStream( newFile )) {
            byte[] buff = new byte[512];
            int cnt = 0;
            // Copies in 512-byte chunks until read returns -1 at end of stream.
            while ( ( cnt = inStream.read(buff) ) > 0)
                fs.write(buff, 0, cnt);
            }
            
            if ( delOrignal )
            	oldFile.delete();

        } catch (Exception e) {
        }
    }
	/**
	 * Uses 1024-based units with the suffixes B, K, M, G and T, and keeps a sign for negative
	 * input. For example, 500 gives "500B", 1536 gives "1.5K" and -2048 gives "-2K". String.format
	 * uses the default locale, so the decimal separator can differ between devices.
	 */
	public static final String prettyBytes( long b )
	{
		final StringBuilder strBuilder = new StringBuilder();
		if ( b < 0 )
		{
			strBuilder.append("-");
			b = -b;
		}
		if ( true )
		{
			if ( b < 1024 )
			{
				strBuilder.append( String.valueOf(b) );
				strBuilder.append('B');
			}
			else if ( b < 1024 * 1024 )
			{
				// Exact multiples print with no decimals, e.g. 2048 gives "2K" while 1536 gives
				// "1.5K".
				if ( b % 1024 == 0 )
					strBuilder.append(String.format("%.0f", b / 1024.0d) );
				else
					strBuilder.append(String.format("%.1f", b / 1024.0d) );
				strBuilder.append('K');
			}
			else if ( b < 1024 * 1024 * 1024 )
			{
				// Megabytes and larger use two decimals, e.g. 1572864 gives "1.50M".
				if ( b % (1024 * 1024) == 0 )
					strBuilder.append(String.format("%.0f", b / (1024.0d * 1024.0d)) );
				else
					strBuilder.append(String.format("%.2f", b / (1024.0d * 1024.0d)) );
				strBuilder.append('M');
			}
			else if ( b < 1024 * 1024 * 1024 * 1024l )
			{
				if ( b % (1024 * 1024 * 1024l) == 0 )
					strBuilder.append(String.format("%.0f", b / (1024.0d * 1024.0d * 1024.0d)) );
				else
					strBuilder.append(String.format("%.2f", b / (1024.0d * 1024.0d * 1024.0d)) );
				strBuilder.append('G');
			}
			else
			{
				// The l suffix forces long arithmetic, because 1024^4 = 2^40 does not fit in an
				// int.
				if ( b % (1024 * 1024 * 1024 * 1024l) == 0 )
					strBuilder.append(String.format("%.0f", b / (1024.0d * 1024.0d * 1024.0d * 1024.0d)) );
				else
					strBuilder.append(String.format("%.2f", b / (1024.0d * 1024.0d * 1024.0d * 1024.0d)) );
				strBuilder.append('T');
			}
		}

		return strBuilder.toString();
	}
	
	public static String getTimeText(Context context, int durationMs)
	{
		// Durations under one second are shown as one second.
		int totalSeconds = durationMs / 1000;
		if ( totalSeconds == 0 )
			totalSeconds = 1;
		
		int hours = totalSeconds / 3600;
		String sd;
		if ( hours > 0 )
		{
		    // Example: 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds in the
		    // unit_hms format.
		    int minutes = (totalSeconds % 3600) / 60;
		    int seconds = totalSeconds % 60;
			sd = context.getResources().getString( R.string.unit_hms, hours, minutes, seconds );
		}
		else
		{
		    // With no hours the total is under 3600 s, so minutes stay below 60, e.g. 90000 ms
		    // gives 1 minute 30 seconds.
		    int minutes = totalSeconds / 60;
		    int seconds = totalSeconds % 60;
			sd = context.getResources().getString( R.string.unit_ms, minutes, seconds );
		}
		return sd;
	}
}
