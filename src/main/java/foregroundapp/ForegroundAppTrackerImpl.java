package foregroundapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.schedule.SystemClock2;
import app.util2.DateUtils2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import lockdown.AnalyticsSender;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.appcontrol.ForegroundComponent;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

/**
 * While the Snap home screen's lockdown runs, reports each app that comes to the foreground: the
 * foreground app is read every polling interval of the kiosk settings (seconds) and, when it
 * changed, a foreground app event (its label and package) goes to the analytics.
 */
@Singleton
public class ForegroundAppTrackerImpl implements ForegroundAppTracker {
    private static final long MILLIS_PER_SECOND = 1000L;

    private final Context context;
    private final ForegroundComponent foregroundComponent;
    private final LockdownSettingsStore lockdownStorage;
    private final AnalyticsSender analyticsSender;
    private final SystemClock2 clock;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::pollForegroundApp;

    private boolean started;
    private long lastPollTime;
    private String lastPackage;

    @Inject
    public ForegroundAppTrackerImpl(Context context, ForegroundComponent foregroundComponent,
                                    LockdownSettingsStore lockdownStorage, AnalyticsSender analyticsSender,
                                    SystemClock2 clock) {
        this.context = context;
        this.foregroundComponent = foregroundComponent;
        this.lockdownStorage = lockdownStorage;
        this.analyticsSender = analyticsSender;
        this.clock = clock;
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        lastPackage = null;
        lastPollTime = clock.now();
        handler.postDelayed(poll, pollingIntervalMillis());
    }

    @Override
    public synchronized void stop() {
        started = false;
        handler.removeCallbacks(poll);
    }

    private long pollingIntervalMillis() {
        return Math.max(1, lockdownStorage.getForegroundPollingTimeSec()) * MILLIS_PER_SECOND;
    }

    synchronized void pollForegroundApp() {
        if (!started) {
            return;
        }
        final long since = lastPollTime;
        lastPollTime = clock.now();
        final ComponentName foreground = foregroundComponent.getForegroundActivitySinceTime(since);
        if (foreground != null && !foreground.getPackageName().equals(lastPackage)) {
            lastPackage = foreground.getPackageName();
            final String event = LockdownEventBuilder.instance.buildAppEvent(readLabel(lastPackage), lastPackage,
                    LockdownEventType.LOCKDOWN_FOREGROUND_APP, DateUtils2.getUtcMillis());
            analyticsSender.sendAnalyticsEvent(event, null);
        }
        handler.postDelayed(poll, pollingIntervalMillis());
    }

    private String readLabel(String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            final ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
