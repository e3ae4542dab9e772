/*
 * ScreenWaker that reports user activity to PowerManager at the current uptime, which resets the
 * screen-off timer. The constructor throws when given a null PowerManager.
 */
package wakeup;

import android.os.PowerManager;
import android.os.SystemClock;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class PowerManagerScreenWaker implements ScreenWaker {

    private final PowerManager powerManager;

    @Inject
    public PowerManagerScreenWaker(PowerManager powerManager) {
        Intrinsics.checkNotNullParameter(powerManager, "powerManager");

        this.powerManager = powerManager;
    }

    @Override
    public void wakeScreen() {
        powerManager.userActivity(SystemClock.uptimeMillis(), true);
    }

}
