/*
 * Phone identifier provider that keeps the base class's wiring and overrides only the fallback id.
 * The constructor passes every dependency to PhoneIdentifierProvider and also keeps the cellular
 * id source for its own use. getFallbackId returns the IMEI when PhoneIdValidator accepts it as
 * present; otherwise the choice is left to getMacOrAndroidId2.
 */
package app.agent2;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import app.netinfo.ConnectivityState;
import app.permission.PermissionState;
import app.serialnumber.SerialNumberProvider;

/**
 * Phone identifiers whose fallback id is the IMEI when present, else the MAC address or Android id.
 */
public final class DeviceIdProvider extends PhoneIdentifierProvider {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceIdProvider.class);
    /**
     * Same instance handed to the super constructor, kept here because getFallbackId reads the
     * IMEI from it directly.
     */
    private final CellularIdProvider2 cellularId;
    private static final String EMPTY_STRING = "";
    public static final Companion COMPANION = new Companion();

    @Inject
    public DeviceIdProvider(Context context, ConnectivityState networkInfo, ConnectionSettings connectionSettings,
                            PermissionState permissionGrantManager, SerialNumberProvider serialNumber,
                            CellularIdProvider2 cellularId, SimSlotSubscriptionProvider deviceIdPriorityProvider) {
        super(context, networkInfo, connectionSettings, permissionGrantManager, serialNumber, cellularId,
                deviceIdPriorityProvider);
        this.cellularId = cellularId;
    }

    @Override
    protected String getFallbackId() {
        String imeiValue = cellularId.getImei();
        if (PhoneIdValidator.isPresent(imeiValue)) {
            // The full IMEI value is written to the debug log whenever it is used.
            LOG.debug("Imei value from Telephony " + imeiValue);
            return String.valueOf(imeiValue);
        } else {
            return getMacOrAndroidId2();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
