/*
 * Application base class that picks how much of the app to start from the current process name.
 * Processes ending in "foregroundservice" get a stub state, those ending in "scanner" get the stub
 * plus subclass antivirus setup, and every other process creates and starts the full
 * ApplicationStateWrapper. The chosen state is kept in InjectorAccess, which getInjector,
 * configuration changes and termination then use. Subclasses supply the state wrapper, the
 * antivirus setup and the lockdown manager; creation also logs uptime and sleep time.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.inject.Injector;

import lockdown.StartStoppable;

import app.util2.PackageUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.toggle.ToggleStorage;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleSourceImpl;
import wifi.toggle.WifiToggleReader;

import agent.storage.DeviceStorageFactory;

import garvanix.InjectorHolder;
import garvanix.StubApplicationStateWrapper;

public abstract class BaseApplication extends Application
                                      implements InjectorHolder {
    private static final String FOREGROUND_SERVICE_NAME = "foregroundservice";
    private static final String BD_ANTIVIRUS_SCANNER_SERVICE_NAME = "scanner";
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseApplication.class);

    /**
     * A single static Bundle shared across the whole process.
     */
    public static final Bundle KIOSK_WEB_VIEW_STATE = new Bundle();

    private void createAndRunStateWrapper() {
        LOGGER.debug("Creating ApplicationStateWrapper...");
        ApplicationStateWrapper state = createStateWrapper();
        // Stored before onCreate runs, so code reached from onCreate can already find the state
        // through InjectorAccess.
        InjectorAccess.setApplicationState(state);
        state.onCreate();
    }

    static void createLightStateWrapper() {
        LOGGER.debug("Creating LightApplicationStateWrapper...");
        // The stub starts no injector loading, unlike createAndRunStateWrapper.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
    }

    protected abstract ApplicationStateWrapper createStateWrapper();
    protected abstract void initialiseBdAntivirusSdk(Context context);

    private String formatTime(final long time) {
        // Hours are total, minutes and seconds are remainders; for example 3,725,000 ms gives "1
        // hours, 2 minutes, 5 seconds".
        return String.format("%d hours, %d minutes, %d seconds",
            TimeUnit.MILLISECONDS.toHours(time),
            TimeUnit.MILLISECONDS.toMinutes(time) % 60,
            TimeUnit.MILLISECONDS.toSeconds(time) % 60);
    }

    private void logDeviceUptimeAndSleepTime() {
        final long systemUptimeMs = SystemClock.uptimeMillis();
        final long elapseRealtimeMs = SystemClock.elapsedRealtime();

        final String uptime = formatTime(systemUptimeMs);
        // elapsedRealtime counts deep sleep and uptimeMillis does not, so their difference is time
        // spent asleep since boot.
        final String sleeptime = formatTime(elapseRealtimeMs - systemUptimeMs);

        LOGGER.debug("System Uptime {}ms. Elapse Real time {}ms", systemUptimeMs, elapseRealtimeMs);
        LOGGER.debug("Device Uptime (excluding sleep) in time format: {}", uptime);
        LOGGER.debug("Device Sleep time in time format: {}", sleeptime);

    }

    /**
     * Override if we need to customize the toggle manager
     *
     * @return the toggle manager
     */
    protected ToggleManager createToggleRouter() {
        ToggleStorage ts = new ToggleStorage(new DeviceStorageFactory(this));
        WifiToggleReader wti = new WifiToggleReader(this);
        ToggleSourceImpl ti = new ToggleSourceImpl(ts, wti);
        ToggleManager tr = new ToggleManager(ti);
        // Also registers the manager as the global instance; an override that skips this call
        // leaves that registration out.
        ToggleManager.setInstance(tr);
        return tr;
    }

    @Override
    public Injector getInjector() {
        return InjectorAccess.getInjector();
    }

    public void initApplication() {
        InjectorAccess.setMainThreadCheck(() -> Looper.getMainLooper() == Looper.myLooper());

        // Suffix checks on the process name; "foregroundservice" is tested first in the branch
        // below.
        final boolean isForegroundService = PackageUtils.getProcessName(this).endsWith(FOREGROUND_SERVICE_NAME);
        final boolean isBDAntivirusService = PackageUtils.getProcessName(this).endsWith(BD_ANTIVIRUS_SCANNER_SERVICE_NAME);

        // Only the first call in a process initialises; once a state is stored, later calls do
        // nothing.
        if (InjectorAccess.getApplicationState() == null) {
            LOGGER.debug("initializing application...");

            if (isForegroundService) {
                createLightStateWrapper();
            } else if (isBDAntivirusService) {
                createLightStateWrapper();
                initialiseBdAntivirusSdk(this);
            } else {
                createAndRunStateWrapper();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on initApplication having stored a state; in light processes this reaches the
        // stub.
        InjectorAccess.getApplicationState().onOrientationChanged(newConfig.orientation);
    }

    public abstract StartStoppable getLockdownManager();

    @Override
    public void onCreate() {
        super.onCreate();
        LOGGER.debug("begin");
        initApplication();
        logDeviceUptimeAndSleepTime();
        LOGGER.debug("end");
    }

    @Override
    public void onTerminate() {
        LOGGER.debug("terminating app...");
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, never on production
        // devices.
        InjectorAccess.getApplicationState().onTerminate();
        LOGGER.debug("terminating app - done");
    }
}
