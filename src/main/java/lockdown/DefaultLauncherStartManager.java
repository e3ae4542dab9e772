/*
 * Launch handler that enables launching of a fixed launcher package before each launch and then
 * hands the launch to LaunchAlwaysHandler. If enabling fails, the error is logged and false is
 * returned without the parent launch being tried or an exception being thrown.
 */
package lockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import app.launch.LaunchException;
import app.kiosk.LaunchAlwaysHandler;
import toast.ToastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLauncherStartManager extends LaunchAlwaysHandler {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultLauncherStartManager.class);
    public static final String ENABLE_SYSTEM_KEY = "launchenablesystem";
    /**
     * Package enabled through the application control manager before each launch.
     */
    public static final String DEFAULT_LAUNCHER_PACKAGE = "com.sec.android.app.launcher";
    private final ApplicationControlManager applicationControlManager;

    @Inject
    public DefaultLauncherStartManager(ApplicationStartManager applicationStartManager,
                                       ToastManager toastManager,
                                       PackageManager packageManager,
                                       ApplicationControlManager applicationControlManager) {
        super(applicationStartManager, toastManager, packageManager);
        this.applicationControlManager = applicationControlManager;
    }

    @Override
    @SuppressLint("VisibleForTests")
    public boolean launch(Activity activity, Uri uri) throws LaunchException {
        try {
            // This call must come before super.launch so the launcher package is already allowed
            // when the launch happens. Only ApplicationControlManagerException is caught here, so
            // a LaunchException from super.launch still reaches the caller.
            applicationControlManager.enableApplicationLaunch(DEFAULT_LAUNCHER_PACKAGE);
            LOG.debug("Default launcher is enabled");
            return super.launch(activity, uri);
        } catch (ApplicationControlManagerException e) {
            LOG.error("Failed to enable the default launcher", e);
            return false;
        }
    }
}
