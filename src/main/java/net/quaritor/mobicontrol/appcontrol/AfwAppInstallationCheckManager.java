package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches an installation session while the system installer waits for the user: once the
 * session is gone without the installer reporting (the user dismissed it), the callback runs. The
 * session is checked every second on the main thread.
 */
public class AfwAppInstallationCheckManager implements AppInstallationCheckManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwAppInstallationCheckManager.class);
    static final long CHECK_PERIOD_MILLIS = 1000;

    private final PackageInstaller packageInstaller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable check;

    @Inject
    public AfwAppInstallationCheckManager(final Context context) {
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
    }

    /**
     * @param sessionId the installation session to watch
     */
    @Override
    public synchronized void start(final int sessionId, final Function0<Unit> callback) {
        stop();
        check = new Runnable() {
            @Override
            public void run() {
                synchronized (AfwAppInstallationCheckManager.this) {
                    if (check != this) {
                        return;
                    }
                    if (packageInstaller.getSessionInfo(sessionId) != null) {
                        handler.postDelayed(this, CHECK_PERIOD_MILLIS);
                        return;
                    }
                    LOGGER.debug("session {} ended while waiting for the user", sessionId);
                    stop();
                }
                callback.invoke();
            }
        };
        handler.postDelayed(check, CHECK_PERIOD_MILLIS);
    }

    @Override
    public synchronized void stop() {
        if (check != null) {
            handler.removeCallbacks(check);
            check = null;
        }
    }
}
