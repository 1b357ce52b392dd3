package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raltalor.purple.android.app.purple.R;

/**
 * The app's settings.
 */
public class SettingsActivity extends AppCompatActivity {

    public static Intent newIntent(final Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.appmenu_settings);
    }
}
