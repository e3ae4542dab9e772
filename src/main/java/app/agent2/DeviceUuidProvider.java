package app.agent2;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.netinfo.ConnectivityState;
import app.permission.PermissionState;
import app.serialnumber.SerialNumberProvider;
import app.util2.StringUtils;
import app.util2.SystemProperties2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hardware identifier provider that prefers the "persist.sys.uuid" system property
 * and otherwise falls back to the file-stored identifier.
 *
 * @see FileHardwareIdProvider
 */
public class DeviceUuidProvider extends FileHardwareIdProvider {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceUuidProvider.class);

    @Inject
    public DeviceUuidProvider(Context context, ConnectivityState connectivityState, ConnectionSettings connectionSettings, PermissionState permissionState,
                              SerialNumberProvider serialNumberProvider, CellularIdProvider2 cellularIdProvider, SimSlotSubscriptionProvider simSlotSubscriptionProvider) {
        super(context, connectivityState, connectionSettings, permissionState, serialNumberProvider, cellularIdProvider, simSlotSubscriptionProvider);
    }

    /**
     * Get fallback Id. It is the UUID from system properties, otherwise fall back to file-based solution
     * @see FileHardwareIdProvider#getFallbackId()
     */
    @Override
    protected String getFallbackId() {
        // Any exception while reading the property is logged and treated as if the property were
        // absent.
        String uuid = null;
        try {
            Optional<String> value = SystemProperties2.getProperty("persist.sys.uuid");
            if (value.isPresent()) {
                uuid = value.get();
            }
        } catch (Exception e) {
            LOG.error("Error getting uuid", e);
        }
        // Falls back to the file-stored id both when the property is missing and when it is
        // present but empty.
        return StringUtils.isNullOrEmpty(uuid) ? super.getFallbackId() : uuid;
    }
}
