/*
 * Shows a full-screen splash. Once scheduleLaunch is called, it opens the given activity after a
 * delay and finishes itself. The delay is 8000 ms, or 100 ms when firstLaunch is true.
 * navigationScheduled turns later calls into no-ops, and the destroyed flag, set in onDestroy or
 * by markDestroyed, stops a pending launch after the splash is gone.
 */
package com.cyvelor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cyvelor.common.customdialog.R;

public class SplashActivity extends Activity {
    boolean destroyed = false;
    boolean navigationScheduled = false;
    private void launchActivity(Class activityClass) {
        if (!destroyed) {
            Intent intent = new Intent(this, activityClass);
            startActivity(intent);
            finish();
        }
    }
    public void scheduleLaunch(Class activityClass, boolean firstLaunch) {
        if (navigationScheduled)
            return;
        navigationScheduled = true;
        long splashDelay = 8000;
        if (firstLaunch)
            splashDelay = 100;
        // The delay is posted on loading_parent, so setContentView must have run before
        // scheduling.
        findViewById(R.id.loading_parent).postDelayed(() -> launchActivity(activityClass), splashDelay);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        navigationScheduled = false;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        markDestroyed();
    }
    public void markDestroyed() {
        destroyed = true;
    }
}
