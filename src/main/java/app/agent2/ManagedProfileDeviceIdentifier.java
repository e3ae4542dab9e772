package app.agent2;

import android.content.Context;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import app.netinfo.ConnectivityState;
import app.permission.PermissionState;
import app.serialnumber.SerialNumberProvider;

/**
 * Phone identifiers for managed profile agents, which report the IMSI and serial number as unavailable.
 */
public class ManagedProfileDeviceIdentifier extends PhoneIdentifierProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ManagedProfileDeviceIdentifier.class);

    /**
     * Takes the same dependencies as the parent. Only the IMSI and serial number lookups are
     * replaced.
     */
    @Inject
    public ManagedProfileDeviceIdentifier(Context context, ConnectivityState networkInfo, ConnectionSettings connectionSettings, PermissionState permissionGrantManager, SerialNumberProvider serialNumber,
                                          CellularIdProvider2 cellularId, SimSlotSubscriptionProvider deviceIdPriorityProvider) {
        super(context, networkInfo, connectionSettings, permissionGrantManager, serialNumber, cellularId, deviceIdPriorityProvider);
    }

    /**
     * Returned without querying the device, whatever the API level. This is the same "unavailable"
     * text that CellularIdProvider uses.
     */
    @Override
    public String getSubscriberId2() {
        //Since Api 31 imsi not accessible to managed profile agents
        LOG.debug("Imsi not accessible to managed profile agents starting from API level 31.");
        return "unavailable";
    }

    /**
     * Returned without querying the device, whatever the API level, so callers never get null
     * here.
     */
    @Override
    public String getSerialNumber() {
        //Since Api 31 serial not accessible to managed profile agents
        LOG.debug("Serial number not accessible to managed profile agents starting from API level 31.");
        return "unavailable";
    }
}
