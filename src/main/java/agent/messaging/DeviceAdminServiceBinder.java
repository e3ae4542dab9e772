/*
 * Binds to a device admin service running as another user and reports the binding's lifecycle to
 * subclasses. onProvisioningComplete runs on the post-startup and provisioning-complete messages,
 * reads the stored provisioning stage and mode, and calls connect only when provisioning is
 * complete and the device is in managed device with work profile mode. bindAdminService wraps a
 * ServiceConnection that hands the received binder to the caller's callback before the onConnected
 * hook runs, and routes binding death to the abstract onServiceBindingDied. getTargetUser picks
 * the user to bind to.
 */
package agent.messaging;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.UserHandle;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Priority;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Binds to the device admin service of another user through
 * {@link DevicePolicyManager#bindDeviceAdminServiceAsUser} and connects
 * once provisioning has completed in managed device with work profile mode.
 */
@Subscriber
public abstract class DeviceAdminServiceBinder implements ProfileOwnerConnector {
    private static final Logger logger = LoggerFactory.getLogger(DeviceAdminServiceBinder.class);
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final AfwPreferences provisioningState;

    DeviceAdminServiceBinder(final ComponentName adminComponent, final DevicePolicyManager devicePolicyManager,
                             final AfwPreferences provisioningState) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.provisioningState = provisioningState;
    }

    /**
     * Uses BIND_AUTO_CREATE, so the target service is created if it is not already running; the
     * callback's Void return is ignored.
     */
    void bindAdminService(Intent intent, UserHandle user, Function<IBinder, Void> callback) {
        devicePolicyManager.bindDeviceAdminServiceAsUser(adminComponent, intent, new ServiceConnection() {
            @Override
            public void onBindingDied(final ComponentName name) {
                logger.debug("{} onBindingDied", name.getClassName());
                // Subclasses decide how to recover when the binding dies.
                onServiceBindingDied();
            }

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                // The callback gets the binder first, so by the time onConnected runs the caller
                // already holds the service.
                callback.apply(service);
                DeviceAdminServiceBinder.this.onConnected(name);
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                DeviceAdminServiceBinder.this.onDisconnected(name);
            }
        }, Context.BIND_AUTO_CREATE, user);
    }


    /**
     * Returns the first user the policy manager allows binding to, or absent when the list is
     * empty; with several users, the others are ignored.
     */
    Optional<UserHandle> getTargetUser() {
        List<UserHandle> bindUsersList = devicePolicyManager.getBindDeviceAdminTargetUsers(adminComponent);
        if (bindUsersList.isEmpty()) {
            return Optional.absent();
        }
        return Optional.of(bindUsersList.get(0));
    }

    /**
     * Default hooks only log; subclasses may override them to track connection state.
     */
    protected void onConnected(final ComponentName name) {
        logger.debug("{} connected", name.getClassName());
    }

    protected void onDisconnected(final ComponentName name) {
        logger.debug("{} disconnected", name.getClassName());
    }

    protected abstract void onServiceBindingDied();

    @Subscriptions({
            @Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup", withPriority = Priority.HIGHER),
            @Subscription(value = "net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE", withPriority = Priority.HIGHER)
    })
    public void onProvisioningComplete() {
        boolean isInManagedDeviceWithWorkProfileMode = provisioningState.isInManagedDeviceWithWorkProfileMode();
        // A stage number that fromInt cannot map falls back to NOT_PROVISION, so an unknown stage
        // never leads to a connection.
        final boolean isCompletedProvisioning = ProvisionStage.fromInt(provisioningState.getProvisionStage())
                .or(ProvisionStage.NOT_PROVISION) == ProvisionStage.COMPLETED_PROVISION;
        logger.debug("isInManagedDeviceWithWorkProfileMode = {}, isCompletedProvisioning = {}",
                isInManagedDeviceWithWorkProfileMode, isCompletedProvisioning);

        if (isCompletedProvisioning && isInManagedDeviceWithWorkProfileMode) {
            logger.debug("connect to service");
            connect();
        } else {
            logger.debug("do not connect to either PO/DO service");
        }
    }
}
