/*
 * Binds to the CopeManagedDeviceService component as a target user and publishes the resulting
 * service interface to a shared DeviceOwnerServiceWrapper. connect returns early when the wrapper
 * reports isCopeEnabled. Otherwise it asks the base class for a target user and binds only if one
 * is present. When the binder arrives, the interface is stored only after the remote side fires
 * its runWhenInjectorReady callback. A dead binding sets the wrapper's service back to null.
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
import app.prefs.CopeServiceContract;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.afw.cope.CopeManagedDeviceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.callback.CopeCallback;

public class DeviceOwnerConnector extends DeviceAdminServiceBinder {
    private static final Logger logger = LoggerFactory.getLogger(DeviceOwnerConnector.class);

    private final Context context;
    private final DeviceOwnerServiceWrapper serviceHolder;

    @Inject
    public DeviceOwnerConnector(Context context,
                                @Admin ComponentName admin,
                                DevicePolicyManager devicePolicyManager,
                                DeviceOwnerServiceWrapper serviceHolder,
                                AfwPreferences afwPreferences) {
        super(admin, devicePolicyManager, afwPreferences);

        this.context = context;
        this.serviceHolder = serviceHolder;
    }

    /**
     * Returns Void so it can be passed as a method reference to bindAdminService. The returned
     * value is always null.
     */
    private Void connectToDeviceOwnerService(final IBinder iBinder) {
        CopeServiceContract deviceOwnerService = CopeServiceContract.Stub.asInterface(iBinder);
        if (deviceOwnerService == null) {
            logger.error("deviceOwnerService is NULL");
        } else {
            try {
                // The wrapper is updated only from inside this remote callback, after
                // onProfileOwnerOnline returns. If that call throws, setService is skipped and the
                // wrapper keeps its previous service.
                deviceOwnerService.runWhenInjectorReady(new CopeCallback.RemoteCall() {
                    @Override
                    public void call() throws RemoteException {
                        logger.debug("set online");
                        deviceOwnerService.onProfileOwnerOnline();
                        serviceHolder.setService(deviceOwnerService);
                    }
                });
            } catch (RemoteException e) {
                logger.error("Could not connect to device owner service", e);
            }
        }

        return null;
    }

    @Override
    protected void onServiceBindingDied() {
        serviceHolder.setService(null);
    }

    @Override
    public void connect() {
        if (serviceHolder.isCopeEnabled()) {
            logger.debug("Already connected to device owner service");
            return;
        }

        // With no target user present, nothing is bound and the call ends silently apart from the
        // debug log.
        Optional<UserHandle> userHandle = getTargetUser();
        logger.debug("checking for target user, {}", userHandle);
        if (userHandle.isPresent()) {
            UserHandle user = userHandle.get();
            logger.debug("user: {}", user);
            final Intent intent = new Intent(context, CopeManagedDeviceService.class);
            logger.debug("bind to service with intent: {}", intent);
            bindAdminService(intent, user, this::connectToDeviceOwnerService);
        }
    }
}
