/*
 * Splash screen whose startup is handed to an AfwLauncherActivity. It is built from this activity
 * (passed twice), its intent, a DeviceStorageFactory, and the component named in the
 * activityToRelaunch extra.
 */
package net.quaritor.mobicontrol.startup;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;

import app.splash.SplashAwaiter;

import app.kickoff.AfwLauncherActivity;

import agent.storage.DeviceStorageFactory;

@SuppressLint("CustomSplashScreen")
public final class RelaunchSplashActivity extends BaseSplashActivity {
    @Override
    protected SplashAwaiter createStartupController() {
        Object companion = AfwLauncherActivity.Companion;
        Intent intent = getIntent();
        // The extra is cast to ComponentName; when it is absent, null is passed on.
        return new AfwLauncherActivity(this, this, intent,
                new DeviceStorageFactory(this),
                (ComponentName)getIntent().getParcelableExtra("activityToRelaunch"));
    }
}
