/*
 * Shows the splash layout, then starts a separate thread that runs a DismissRunnable built with
 * the code 5 and this activity.
 */
package com.lanvaria.csmobile826298.activities;

import android.os.Bundle;

import app.tasks.DismissRunnable;

import com.lanvaria.csmobile826298.R;

import base.BaseActivity;

public final class SplashActivity extends BaseActivity {

    public final int delayMillis = 1500;

    public boolean started = true;

    /**
     * Captured when the activity instance is constructed, before onCreate runs.
     */
    public long startTime = System.currentTimeMillis();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Thread myThread = new Thread(new DismissRunnable(5, this));
        myThread.start();
    }
}
