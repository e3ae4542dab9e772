/*
 * Supplies an alert value that is the decimal text of the reconnect-delay calculator's current
 * delay. A null calculator is rejected at construction by the Kotlin null-parameter check.
 */
package communication;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import app.alerts2.AlertSource;

import device.control.ReconnectDelayCalculator;

public final class DisconnectionDurationAlertProvider implements AlertSource {
    private final ReconnectDelayCalculator disconnectionDurationTracker;

    @Inject
    public DisconnectionDurationAlertProvider(ReconnectDelayCalculator disconnectionDurationTracker) {
        Intrinsics.checkNotNullParameter(disconnectionDurationTracker, "disconnectionDurationTracker");
        this.disconnectionDurationTracker = disconnectionDurationTracker;
    }

    @Override
    public String getAlertValue() {
        // String.valueOf turns the numeric delay into plain digits.
        return String.valueOf(disconnectionDurationTracker.getDelay());
    }
}
