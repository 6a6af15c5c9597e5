/*
 * Starts the activity named in EXTRA_ACTIVITY_CLASS_NAME, then finishes itself at once. The name
 * comes from saved state after recreation, or from the launching intent the first time.
 * onSaveInstanceState writes it back so a recreated instance still knows its target.
 */
package com.cyvelor.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class LocaleRefreshActivity extends AppCompatActivity {
    public static final String EXTRA_ACTIVITY_CLASS_NAME = "activity_class_name";
    String targetActivityClassName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        targetActivityClassName = null;
        if (null != savedInstanceState)
            targetActivityClassName = savedInstanceState.getString(EXTRA_ACTIVITY_CLASS_NAME, null);
        else
            targetActivityClassName = getIntent().getStringExtra(EXTRA_ACTIVITY_CLASS_NAME);
        if (null != targetActivityClassName) {
            try {
                // A class that is missing or cannot be loaded, or a failed start, is ignored, and
                // the activity still finishes.
                Class c = Class.forName(targetActivityClassName);
                Intent i = new Intent(this, c);
                startActivity(i);
            } catch (Throwable ex) {
            }
        }
        finish();
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ACTIVITY_CLASS_NAME, targetActivityClassName);
    }
}
