package com.cyvelor.voicerecorder;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends several recordings at once: each path becomes a content URI from the app's FileProvider,
 * and ShareIntentTask offers the apps that take them together.
 */
public class ShareUtils {
    public static void shareFilePaths(List<String> paths, Activity activity) {
        ArrayList<Uri> streams = new ArrayList<>();
        for (String path : paths) {
            streams.add(FileProvider.getUriForFile(activity, activity.getPackageName(), new File(path)));
        }
        new ShareIntentTask(activity, streams).execute("audio/*");
    }
}
