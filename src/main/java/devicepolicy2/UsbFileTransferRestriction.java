/*
 * Maps the DisableMassStorage key onto DISALLOW_USB_FILE_TRANSFER through
 * DeviceRestrictionFeature. The first extra Boolean argument to the base depends on a legacy
 * toggle, and the second is always FALSE.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;
import app.util2.Toggleable;

public class UsbFileTransferRestriction extends DeviceRestrictionFeature {

    @Inject
    public UsbFileTransferRestriction(SettingsStorage settingsStorage,
                                      RestrictionController restrictionController,
                                      Toggleable legacyForceUsbStoragePolicy) {
        super("DisableMassStorage", RestrictionType.DISALLOW_USB_FILE_TRANSFER, settingsStorage, resolveFileTransferState(legacyForceUsbStoragePolicy), Boolean.FALSE, restrictionController);
    }

    private static Boolean resolveFileTransferState(final Toggleable legacyForceUsbStoragePolicy) {
        // With the legacy toggle on this yields FALSE, and with it off TRUE. It is passed in the
        // slot where OutgoingNfcRestriction passes FALSE.
        return legacyForceUsbStoragePolicy.isEnabled() ? Boolean.FALSE : Boolean.TRUE;
    }
}
