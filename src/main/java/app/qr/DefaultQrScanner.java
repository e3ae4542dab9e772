package app.qr;

import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.dialer.DialerDetector;

/**
 * The lockdown module's default dialer detector (the module names it DefaultQrScanner; the
 * Google lockdown module binds the same key, {@link DialerDetector}, to the Snap lockdown
 * manager). A dialer counts as detected when the Snap package, which carries the kiosk dialer,
 * is installed.
 */
public class DefaultQrScanner implements DialerDetector {
    static final String SNAP_PACKAGE = "net.quaritor.snap";

    private final PackageManager packageManager;

    @Inject
    public DefaultQrScanner(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public boolean isDialerDetected() {
        try {
            packageManager.getPackageInfo(SNAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
