/*
 * Binds to CopeManagedDeviceDPMService for a target user and keeps the resulting
 * DevicePolicyService in an injected DeviceDpmWrapper. connect skips binding when the wrapper
 * already reports a connection. Once bound, the returned binder is wrapped through the stub and a
 * DeviceOwnerConnectCallback is registered with it; the service is stored in the wrapper only when
 * the remote side invokes that callback. When the binding dies, the wrapper's service is set to
 * null.
 */
package agent.messaging;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.prefs.AfwPreferences;
import app.prefs.DevicePolicyService;

import device.policy.DeviceDpmWrapper;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.afw.cope.deviceownerdpm.CopeManagedDeviceDPMService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceOwnerDpmBinder extends DeviceAdminServiceBinder {
    private static final Logger logger = LoggerFactory.getLogger(DeviceOwnerDpmBinder.class);

    private final Context context;
    private final DeviceDpmWrapper dpmServiceHolder;

    @Inject
    public DeviceOwnerDpmBinder(final Context context,
                                @Admin final ComponentName adminComponent,
                                final DevicePolicyManager dpm,
                                final DeviceDpmWrapper dpmServiceHolder,
                                final AfwPreferences preferences) {
        super(adminComponent, dpm, preferences);
        this.context = context;
        this.dpmServiceHolder = dpmServiceHolder;
    }

    /**
     * Package-level accessors that let DeviceOwnerConnectCallback log and reach the private
     * holder.
     */
    static Logger getBinderLogger() {
        return logger;
    }

    static DeviceDpmWrapper getDpmServiceHolder(DeviceOwnerDpmBinder binder) {
        return binder.dpmServiceHolder;
    }

    /**
     * Attempts to bind to the service.
     */
    @Override
    public void connect() {
        if (dpmServiceHolder.isConnected()) {
            logger.debug("Already connected to device owner DPM service");
            return;
        }

        // When no target user is present, no binding is attempted and connect simply returns.
        Optional<UserHandle> user = getTargetUser();

        logger.debug("checking for target user, {}", user);

        if (user.isPresent()) {
            UserHandle userHandle = user.get();
            logger.debug("user: {}", userHandle);

            final Intent intent = new Intent(context, CopeManagedDeviceDPMService.class);
            logger.debug("bind to service with intent: {}", intent);
            bindAdminService(intent, userHandle, binder ->  onDpmServiceConnected(binder));
        }
    }

    @Override
    protected void onServiceBindingDied() {
        dpmServiceHolder.setService(null);
    }

    /**
     * Returns null on every path to satisfy the Void return type. A null stub result, or a
     * RemoteException from registerCallback, is logged and leaves the wrapper unchanged.
     */
    private Void onDpmServiceConnected(final IBinder binder) {
        DevicePolicyService deviceOwnerService = DevicePolicyService.Stub.asInterface(binder);
        if (deviceOwnerService == null) {
            logger.error("deviceOwnerService is NULL");
            return null;
        }

        try {
            deviceOwnerService.registerCallback(new DeviceOwnerConnectCallback(this, deviceOwnerService));
        } catch (RemoteException e) {
            logger.error("Could not connect to device owner DPM service", e);
        }
        return null;
    }
}
