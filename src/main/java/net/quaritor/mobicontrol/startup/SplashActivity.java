/*
 * Default splash screen. Startup is delegated to a StartupActivity built from this activity
 * (passed twice), its launch intent and a DeviceStorageFactory for this context.
 */
package net.quaritor.mobicontrol.startup;

import android.annotation.SuppressLint;

import app.kickoff.StartupActivity;

import app.splash.SplashAwaiter;

import agent.storage.DeviceStorageFactory;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseSplashActivity {
    @Override
    protected SplashAwaiter createStartupController() {
        return new StartupActivity(this,this,getIntent(),
                new DeviceStorageFactory(this));
    }
}
