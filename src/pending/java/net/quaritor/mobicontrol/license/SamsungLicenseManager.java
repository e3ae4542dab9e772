/*
 * Sends ELM license keys to Knox's EnterpriseLicenseManager. An in-memory flag allows one
 * activation at a time. Before it calls Knox, it stores the key in the storage for the pending
 * type and posts LICENSE_REQUEST_STARTED, which arms SamsungLicenseResponseTimeoutHandler.
 * SamsungLicenseModule binds this class as a singleton, so all callers share the flag.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;
import com.samsung.android.knox.license.EnterpriseLicenseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

/**
 * Activates Samsung ELM licenses.
 */
public class SamsungLicenseManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungLicenseManager.class);

    private final EnterpriseLicenseManager licenseManager;
    private final SamsungLicenseStorageProvider storage;
    private final SamsungElmMetaStorage metaStorage;
    private final MessageBus messageBus;

    /**
     * Set by activateLicense and cleared only by onLicenseActivationFinished. It is not persisted,
     * so a new instance starts with it cleared.
     */
    private boolean isActivationInProgress;

    /**
     * Constructor.
     *
     * @param licenseManager The License Manager.
     */
    @Inject
    public SamsungLicenseManager(final EnterpriseLicenseManager licenseManager,
                                 final SamsungLicenseStorageProvider storageProvider,
                                 final SamsungElmMetaStorage metaStorage,
                                 final MessageBus messageBus) {
        this.licenseManager = licenseManager;
        this.storage = storageProvider;
        this.metaStorage = metaStorage;
        this.messageBus = messageBus;
    }

    /**
     * Activate a license.
     *
     * @param licenseKey The license key.
     */
    public void activateLicense(final String licenseKey) {
        // The pending type is read before the guard so that a rejected call can still log it.
        ElmLicenseType type = metaStorage.getPending();
        // A second call made before onLicenseActivationFinished is dropped, along with its key,
        // rather than queued.
        if (isActivationInProgress) {
            LOGGER.debug("{} license is already activating", type);
            return;
        }

        LOGGER.debug("activateLicense with {} license", type);
        isActivationInProgress = true;

        // The pending type chooses the storage. For example, after setPending(KNOX) the key goes
        // to the KNOX storage, and with nothing pending it goes to the SAFE storage.
        SamsungLicenseStorage storage = this.storage.get(type);
        storage.storeKey(licenseKey);

        // The start message is posted before the Knox call, so the timeout window opens before any
        // reply can arrive.
        messageBus.postMessage(Message2.forAction("net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_STARTED"));
        licenseManager.activateLicense(licenseKey);
    }

    public void onLicenseActivationFinished() {
        isActivationInProgress = false;
    }
}
