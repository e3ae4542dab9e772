package wakeup;

import android.os.PowerManager;
import android.os.SystemClock;

import com.google.inject.Inject;

import app.collections.ParameterChecks;

public final class PowerManagerScreenWaker implements ScreenWaker {

    private final PowerManager powerManager;

    @Inject
    public PowerManagerScreenWaker(PowerManager powerManager) {
        ParameterChecks.requireNotNull(powerManager, "powerManager");

        this.powerManager = powerManager;
    }

    @Override
    public void wakeScreen() {
        // userActivity expects a time from the uptimeMillis clock; reporting activity keeps the
        // screen on.
        powerManager.userActivity(SystemClock.uptimeMillis(), true);
    }

}
