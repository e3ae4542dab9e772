/*
 * The ELM license-state processor that SamsungLicenseModule binds as SamsungLicenseStateProcessor.
 * It passes every dependency unchanged to the superclass and adds no state of its own. Its only
 * addition is the bus subscriptions on onLicenseStatusChanged. Those route the Knox LICENSE_STATUS
 * broadcast and the synthetic timeout message from SamsungLicenseResponseTimeoutHandler into the
 * same inherited handling.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;

import app.util2.BuildInformation;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.pending.PendingActionManager;

import app.settings.SettingsStorage;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import ds.message.BusMessageFactory;

import strings.StringRetriever;

import access.Gatekeeper;

/**
 * Processor for Samsung license state.
 */
@Subscriber
public class SamsungElmLicenseStateProcessor extends SamsungLicenseStateProcessor {

    @Inject
    public SamsungElmLicenseStateProcessor(final SamsungLicenseManager license,
                                           final PendingActionManager pendingActionManager,
                                           final SamsungLicenseStorageProvider storageProvider,
                                           final SamsungElmMetaStorage metaStorage,
                                           final MessageBus messageBus,
                                           final EnterpriseDeviceManager enterpriseDeviceManager,
                                           final DeviceAdministrationManager deviceAdministrationManager,
                                           final Gatekeeper gatekeeper,
                                           final SettingsStorage settingsStorage,
                                           final LicenseStateMessageRetriever licenseStateMessageRetriever,
                                           final BuildInformation buildInformation,
                                           final BusMessageFactory busMessageFactory,
                                           final StringRetriever stringRetriever) {
        super(license, pendingActionManager, storageProvider, metaStorage, messageBus,
                enterpriseDeviceManager, deviceAdministrationManager, gatekeeper, settingsStorage,
                licenseStateMessageRetriever, buildInformation, busMessageFactory, stringRetriever);
    }

    /**
     * Overridden only so the two subscriptions can be declared here. Both message actions end up
     * in the same superclass logic, which is why the timeout message uses the Knox extra names.
     */
    @Override
    @Subscriptions(value = {
            @Subscription("com.samsung.android.knox.intent.action.LICENSE_STATUS"),
            @Subscription("net.quaritor.mobicontrol.samsung.license.LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED")
    })
    public void onLicenseStatusChanged(final Message2 message) {
        super.onLicenseStatusChanged(message);
    }
}
