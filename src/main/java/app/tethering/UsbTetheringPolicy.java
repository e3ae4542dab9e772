/*
 * Enforces the "DisableUSBTethering" policy through the USB tethering manager and the device's USB
 * functions. apply2 acts only when canTether allows it. An active tether is stopped with
 * startTethering2 and USB is switched to accessory. A plain USB connection goes through
 * removeTetherInterface, which does the same only while the manager reports tethering active.
 * releaseTethering switches accessory back to MTP unless the mass-storage policy is set.
 */
package app.tethering;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import usb.control.UsbFunctionControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbTetheringPolicy extends TetheringFeature {
    private static final Logger LOG = LoggerFactory.getLogger(UsbTetheringPolicy.class);
    protected final UsbFunctionControl usbFunctions;

    protected final TetheringManager tetheringManager;

    @Inject
    protected UsbTetheringPolicy(
            SettingsStorage settingsStorage,
            UsbFunctionControl usbFunctions,
            @UsbTetheringQualifier TetheringManager tetheringManager,
            @UsbTetheringQualifier TetheringStateListener stateListener) {
        super(settingsStorage, "DisableUSBTethering", tetheringManager, stateListener);
        this.usbFunctions = usbFunctions;
        this.tetheringManager = tetheringManager;
    }

    @Override
    public void apply2(TetheringStatus intent) throws FeatureControlException {
        if (canTether()) {
            // An active tether is checked before a USB connection, so a status reporting both
            // takes this unconditional branch and never reaches removeTetherInterface.
            if (intent.hasActiveTether()) {
                LOG.warn(">>> USB is currently tethered!");
                tetheringManager.startTethering2();
                usbFunctions.enableAccessory();
            } else if (intent.isUsbConnected()) {
                LOG.warn(">>> USB connected!");
                removeTetherInterface();
            }
        }
    }

    @Override
    protected void removeTetherInterface() {

        if (!tetheringManager.isTetheringActive()) {
            LOG.warn("USB is not tetherable ..");
            return;
        }
        LOG.info("Disabling USB tethering due to server policy");
        tetheringManager.startTethering2();
        usbFunctions.enableAccessory();
    }

    @Override
    protected void releaseTethering() {
        if (tetheringManager.isTetheringActive()) {
            // A missing DisableMassStorage value counts as false, so the MTP restore runs unless
            // that policy is stored as true.
            Boolean isMassStoragePolicyApplied = getSettingsStorage().getValue(
                    SettingsKey.of("DeviceFeature", "DisableMassStorage")
            ).getBoolean().or(Boolean.FALSE);

            boolean massStoragePolicyApplied = isMassStoragePolicyApplied;
            LOG.debug("Restoring USB function (if any required), isMassStoragePolicyApplied={} ..", isMassStoragePolicyApplied);

            // Only the accessory function, which this class switches to when disabling, is
            // replaced with MTP. Any other active USB function is left unchanged.
            if (!massStoragePolicyApplied && usbFunctions.isFunctionEnabled("accessory")) {
                usbFunctions.enableMtp();
            }
        }
    }

    protected String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        super.setFeatureState(enabled);
        LogRegistry.register(new LogEntry("DisableUSBTethering", !enabled));
    }
}
