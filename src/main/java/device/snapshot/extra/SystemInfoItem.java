package device.snapshot.extra;

import android.os.SystemClock;

import com.google.inject.Inject;

import app.util2.KeyValueStore;
import device.snapshot.SnapshotItem;

/**
 * How long the device has run since it booted (written from its caller, the core snapshot item
 * list; what it reads is what the application logs at start): "Uptime", the seconds since boot,
 * and "SleepTime", the seconds of them spent in deep sleep, flattened into the one "SystemInfo"
 * value.
 */
public class SystemInfoItem extends SnapshotItem {
    private static final String NAME = "SystemInfo";
    private static final long MILLIS_PER_SECOND = 1000L;

    @Inject
    public SystemInfoItem() {
    }

    @Override
    public void add(final KeyValueStore items) {
        final long sinceBoot = SystemClock.elapsedRealtime();
        final long awake = SystemClock.uptimeMillis();
        final KeyValueStore info = new KeyValueStore();
        info.putInteger("Uptime", (int) (sinceBoot / MILLIS_PER_SECOND));
        info.putInteger("SleepTime", (int) (Math.max(0L, sinceBoot - awake) / MILLIS_PER_SECOND));
        items.putString(NAME, info.toColonString());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
