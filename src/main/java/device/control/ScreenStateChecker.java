/*
 * Supportable that reports support only while the screen is on. It queries PowerManager on every
 * call, so the answer follows the live screen state.
 */
package device.control;

import android.os.PowerManager;

import com.google.inject.Inject;

public final class ScreenStateChecker implements Supportable {

    private final PowerManager powerManager;

    @Inject
    public ScreenStateChecker(PowerManager powerManager) {
        this.powerManager = powerManager;
    }

    @Override
    public boolean isSupported() {
        return this.powerManager.isScreenOn();
    }
}
