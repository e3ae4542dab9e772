/*
 * Turns device admin on and off for the service package named by DeviceInfoClient. The admin
 * component is built from that package and a receiver class under this class's own Java package.
 * isAdminActive counts the admin as active if either the platform DevicePolicyManager or the
 * EnterpriseAdminClient reports it. Activation and deactivation are synchronized, and each skips
 * its work when the admin is already in the target state.
 */
package app.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import app.enterprise.EnterpriseAdminClient;

import device.info.DeviceInfoClient;

import net.quaritor.mobicontrol.admin.ActiveAdminManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminActivator implements ActivityStopper {

    private static final Logger log = LoggerFactory.getLogger(AdminActivator.class);

    private final ActiveAdminManager activeAdminManager;
    private final DevicePolicyManager devicePolicyManager;
    private final EnterpriseAdminClient enterpriseAdmin;
    private final String packageName;

    @Inject
    public AdminActivator(Context context, ActiveAdminManager activeAdminManager) {
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.packageName = DeviceInfoClient.getServicePackageName(context);
        this.enterpriseAdmin = new EnterpriseAdminClient(context);
        this.activeAdminManager = activeAdminManager;
    }

    private ComponentName getAdminComponent(final String packageName) {
        // The class part is derived from this class's runtime package, so the receiver must sit in
        // the same Java package (here app.admin); moving either one changes the component.
        return new ComponentName(packageName, getClass().getPackage().getName() + ".SotiAdminReceiver");

    }

    @Override
    public synchronized void activateAdmin() {
        log.debug("begin");

        if (!isAdminActive()) {
            log.info("Making pkg{{}} admin", packageName);
            try {
                // Errors are only logged, so callers cannot tell from this method whether
                // activation worked and must check isAdminActive again.
                activeAdminManager.setActiveAdmin(getAdminComponent(packageName), true);
            } catch (Exception e) {
                log.warn("Silent admin activation failed", e);
            }
        }

        log.debug("end");
    }

    @Override
    public boolean isAdminActive() {
        try {
            // The enterprise client is asked only when the platform check is false. Any exception
            // from either check is treated as not active.
            return devicePolicyManager.isAdminActive(getAdminComponent(packageName)) || enterpriseAdmin.isAdminActive();
        } catch (Exception e) {
            log.debug("Exception", e);
            return false;
        }
    }

    @Override
    public synchronized void deactivateAdmin() {
        log.debug("begin");

        // Deactivates only through the enterprise client, even when the platform check alone made
        // isAdminActive return true.
        if (isAdminActive()) {
            enterpriseAdmin.deactivateAdmin();
            log.warn("Enterprise admin deactivated!");
        }

        log.debug("end");
    }
}
