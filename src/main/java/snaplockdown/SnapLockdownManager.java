package snaplockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

/**
 * The kiosk's view of the Snap home screen: the kiosk is configured for the Snap home screen and
 * the Snap app is installed (active), or is configured for it while the app is not there yet
 * (pending: the kiosk shows its waiting view). The revoking flag is raised while the Snap lockdown
 * is being taken away, so the kiosk does not start it again meanwhile.
 */
@Singleton
public class SnapLockdownManager {
    static final String SNAP_PACKAGE = "net.quaritor.snap";

    private final Context context;
    private final LockdownSettingsStore lockdownStorage;
    private final AtomicBoolean revokingFlag = new AtomicBoolean(false);

    @Inject
    public SnapLockdownManager(Context context, LockdownSettingsStore lockdownStorage) {
        this.context = context;
        this.lockdownStorage = lockdownStorage;
    }

    public boolean isSnapActive() {
        return lockdownStorage.isSnapHomeScreen() && isSnapInstalled();
    }

    public boolean isSnapPending() {
        return lockdownStorage.isSnapHomeScreen() && !isSnapInstalled();
    }

    /** Active and not being revoked. */
    public boolean isSnapStarted() {
        return isSnapActive() && !revokingFlag.get();
    }

    public AtomicBoolean getRevokingFlag() {
        return revokingFlag;
    }

    private boolean isSnapInstalled() {
        try {
            context.getPackageManager().getPackageInfo(SNAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
