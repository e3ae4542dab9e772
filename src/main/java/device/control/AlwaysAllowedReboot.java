/*
 * SELinux-based device actions that report themselves as device-owner-only; the constructor passes
 * its two injected values to the parent in reversed order.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;

import eventlog.EventLogger;

public class AlwaysAllowedReboot extends SeLinuxDeviceActions {
    @Inject
    public AlwaysAllowedReboot(final Context context, final EventLogger eventLogger) {
        super(eventLogger, context);
    }

    @Override
    public boolean isDeviceOwnerOnly() {
        return true;
    }
}
