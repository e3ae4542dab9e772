/*
 * Makes system-setting writes depend on the WRITE_SETTINGS permission handler and replays writes
 * that were made while the permission was missing. A write made without the permission is queued.
 * An error message is posted on the bus, a grant is requested, and this object registers itself
 * with the app-op listener. When permissionGranted arrives, the queue is drained in order, and the
 * object withdraws from the listener once the queue is empty. The queue is the state shared
 * between the write path and the permission callbacks.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.LinkedList;
import java.util.Queue;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permission.PermissionChangeListener;

import comm.messages.LogEventType;

import app.permissions.PermissionListener;
import app.permissions.PermissionHandler;
import app.permissions.ManagedPermissionType;

import app.messagebus.MessageBus;

@Singleton
public class Generic60SecureSettingsManager extends GenericSecureSettingsManager implements PermissionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(Generic60SecureSettingsManager.class);
    private static final int INDEX_OF_COMMAND = 0;
    private static final int INDEX_OF_VALUE = 1;

    /**
     * FIFO of {command, value} pairs, read with INDEX_OF_COMMAND and INDEX_OF_VALUE. For example,
     * writes of (a, 1) and then (b, 2) made without the permission are replayed as a, then b.
     */
    private final Queue<String[]>          pendingSystemSettings = new LinkedList<>();
    private final Context                  context;
    private final PermissionChangeListener appOpsPermissionListener;
    private final PermissionHandler        writeSettingsPermissionManager;
    private final MessageBus               messageBus;

    /**
     * Creates the settings manager.
     *
     * @param context the context
     * @param appOpPermission {@link PermissionChangeListener} for handling {@link android.Manifest.permission#WRITE_SETTINGS}
     * @param writeSettingsPermissionManager permission manager
     * @param messageBus bus
     */
    @Inject
    public Generic60SecureSettingsManager(Context context,
                                          @Named("write_settings") PermissionChangeListener appOpPermission,
                                          @Named("write_settings") PermissionHandler writeSettingsPermissionManager,
                                          final MessageBus messageBus) {
        super(context);
        this.context = context;
        this.appOpsPermissionListener = appOpPermission;
        this.writeSettingsPermissionManager = writeSettingsPermissionManager;
        this.messageBus = messageBus;
    }

    @Override
    public void permissionGranted(ManagedPermissionType managedPermissionType) {
        // Stops early if the permission is lost while draining, which leaves the rest queued. Each
        // replay goes through writeSystemSetting, so a subclass override handles the replayed
        // write. A failed replay is logged and the loop goes on.
        while (!pendingSystemSettings.isEmpty() && writeSettingsPermissionManager.isGranted()) {
            String[] command = pendingSystemSettings.remove();
            try {
                writeSystemSetting(command[INDEX_OF_COMMAND], command[INDEX_OF_VALUE]);
            } catch (Exception e) {
                LOGGER.error("command {} failed, error {}", command[0], e);
            }
        }
        // The object withdraws from the app-op listener only once nothing is pending; otherwise it
        // stays registered for the next grant.
        if (pendingSystemSettings.isEmpty()) {
            appOpsPermissionListener.onPermissionRevoked(this);
        }
    }

    @Override
    public void permissionRevoked(ManagedPermissionType managedPermissionType) {
        LOGGER.debug("Do nothing");
    }

    @Override
    public boolean stillNeedsPermission(ManagedPermissionType managedPermissionType) {
        return !pendingSystemSettings.isEmpty();
    }

    @Override
    public boolean writeSystemSetting(String command, String value) {
        LOGGER.debug("called with command: {} and value: {}", command, value);
        if (writeSettingsPermissionManager.isGranted()) {
            final boolean result = Settings.System.putString(context.getContentResolver(),
                    command, value);
            LOGGER.debug("command: {} result: {}", command, result);
            return result;
        } else {
            // Without the permission the write is not attempted. The user is told through a device
            // error message, the pair is queued for permissionGranted, and false is returned even
            // though the write may succeed later.
            String permissionMessage = context.getString(R.string.write_settings_permission_not_present);
            messageBus.postMessage(DsMessage.create(permissionMessage, LogEventType.DEVICE_ERROR));
            pendingSystemSettings.add(new String[] {command, value});
            writeSettingsPermissionManager.grant();
            appOpsPermissionListener.onPermissionGranted(this);
        }
        return false;
    }
}
