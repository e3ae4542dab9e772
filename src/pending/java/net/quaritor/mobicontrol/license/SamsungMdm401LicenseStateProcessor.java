/*
 * Injectable, bus-listening form of the license state processor, subscribed to the platform
 * license status broadcast and the Knox-not-supported timeout. A success status is dropped when
 * the active storage is already ACTIVE, so repeats neither clear pending actions, promote the
 * pending type again nor resend the status to DS. Every other status goes to the base handling.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;

import app.util2.BuildInformation;

import dsmessage.DsMessageMaker;

import strings.StringRetriever;

import java.util.Locale;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.pending.PendingActionManager;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import messagebus.Listener;
import messagebus.Message;
import app.messagebus.MessageBus;
import messagebus.Subscribe;
import messagebus.To;

import toast.ToastDisplay;

@Listener
public class SamsungMdm401LicenseStateProcessor extends SamsungLicenseStateProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungMdm401LicenseStateProcessor.class);

    /**
     * Public injection point; the base constructor is package-private.
     */
    @Inject
    public SamsungMdm401LicenseStateProcessor(SamsungLicenseManager licenseManager,
                                       PendingActionManager pendingActionManager,
                                       SamsungLicenseStorageProvider storage,
                                       SamsungElmMetaStorage metaStorage,
                                       MessageBus messageBus,
                                       EnterpriseDeviceManager enterpriseDeviceManager,
                                       DeviceAdministrationManager deviceAdministrationManager,
                                       ToastDisplay toastDisplay,
                                       SettingsStorage settingsStorage,
                                       LicenseStateMessageRetriever licenseStateMessageRetriever,
                                       BuildInformation buildInformation,
                                       DsMessageMaker dsMessageMaker,
                                       StringRetriever stringRetriever) {
        super(licenseManager, pendingActionManager, storage, metaStorage, messageBus, enterpriseDeviceManager,
                deviceAdministrationManager, toastDisplay, settingsStorage, licenseStateMessageRetriever, buildInformation,
                dsMessageMaker, stringRetriever);
    }

    @Override
    @Subscribe({@To(value = "com.samsung.android.knox.intent.action.LICENSE_STATUS"),
            @To(value = "net.quaritor.mobicontrol.samsung.license.LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED")})
    public void onLicenseStatusChanged(final Message intent) {
        // Lowercased as in the base class. E.g. success while ACTIVE is only logged; success while
        // PENDING, or any failure while ACTIVE, goes to the base class.
        final String statusString = intent.getExtraData().getString("com.samsung.android.knox.intent.extra.LICENSE_STATUS").toLowerCase(Locale.ENGLISH);
        SamsungLicenseStorage activeStorage = getActiveStorage();
        LicenseState licenseState = activeStorage.getLicenseState();
        if (isLicenseStatusSuccessfullyActivated(statusString) && licenseState == LicenseState.ACTIVE) {
            LOGGER.debug("Agent already knows about successful activation.");
        } else {
            super.onLicenseStatusChanged(intent);
        }
    }
}
