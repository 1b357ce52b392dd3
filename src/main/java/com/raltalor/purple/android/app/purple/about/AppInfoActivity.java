package com.raltalor.purple.android.app.purple.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raltalor.purple.android.app.purple.R;

/**
 * The app's information.
 */
public class AppInfoActivity extends AppCompatActivity {

    public static Intent newIntent(final Context context) {
        return new Intent(context, AppInfoActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.appmenu_about);
    }
}
