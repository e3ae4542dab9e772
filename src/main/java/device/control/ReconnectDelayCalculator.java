/*
 * Derives a reconnect delay from the last connect and disconnect times kept in
 * ConnectionSettings2.
 */
package device.control;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings2;
import app.util2.DateUtils2;
import time.DurationUtils;
import time.TimeUnit2;
import time.TimeUnitsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ReconnectDelayCalculator {

    private final ConnectionSettings2 connectionSettings;

    @Inject
    public ReconnectDelayCalculator(ConnectionSettings2 socketConnectionSettings) {
        Intrinsics.checkNotNullParameter(socketConnectionSettings, "socketConnectionSettings");

        this.connectionSettings = socketConnectionSettings;
    }

    /**
     * True when the last connect is later than the last disconnect, meaning the connection came
     * back after the most recent drop.
     */
    private final boolean isRetryLimitReached() {
        return connectionSettings.getLastConnectedTime() > connectionSettings.getLastDisconnectedTime();
    }

    /**
     * Returns 0 in that case. Otherwise it returns the time since the last disconnect; for
     * example, now 10000 and disconnected at 4000 gives 6000 milliseconds, which then passes
     * through toDuration and DurationUtils.toLong.
     */
    public final long getDelay() {
        if (isRetryLimitReached()) {
            return 0L;
        }

        long differenceInMillis = TimeUnitsKt.toDuration(
                DateUtils2.getCurrentMillis() - connectionSettings.getLastDisconnectedTime(),
                TimeUnit2.MILLISECONDS);
        return DurationUtils.toLong(differenceInMillis);
    }

    public final ConnectionSettings2 getConnectionSettings() {
        return connectionSettings;
    }

}
