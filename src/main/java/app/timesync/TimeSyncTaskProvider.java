/*
 * Builds TimeSyncTask instances from the current TimeSyncConfig values, giving each a new
 * NtpClient over the injected clock while sharing the manager and the time cache.
 */
package app.timesync;

import app.schedule.SystemClock2;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class TimeSyncTaskProvider implements Provider<TimeSyncTask> {
    private final TimeSyncManager settings;
    private final SystemClock2 sntpSource;
    private final TimeSyncConfig config;
    private final TimeCacheStorage lastSyncRecorder;

    @Inject
    public TimeSyncTaskProvider(TimeSyncManager settings, TimeSyncConfig config, SystemClock2 sntpSource,
                                TimeCacheStorage lastSyncRecorder) {
        this.settings = settings;
        this.config = config;
        this.sntpSource = sntpSource;
        this.lastSyncRecorder = lastSyncRecorder;
    }

    @Override
    public TimeSyncTask get() {
        // Config is read on every get, so settings imported after an earlier task was built take
        // effect on the next start.
        return new TimeSyncTask(config.getSyncIntervalMs(), config.getErrorIntervalMs(),
                config.getDefaultSntpServer(), config.getSecondarySntpServer(), settings,
                new NtpClient(sntpSource), lastSyncRecorder);
    }
}
