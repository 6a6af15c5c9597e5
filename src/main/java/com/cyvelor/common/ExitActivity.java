package com.cyvelor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started on top of a cleared task, it removes that task and so leaves the app.
 */
public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }

    public static void exitApplication(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        // CLEAR_TASK finishes every other activity of the app's task before this one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
}
