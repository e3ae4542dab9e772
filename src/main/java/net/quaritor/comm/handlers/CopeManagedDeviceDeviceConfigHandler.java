/*
 * Changes agent config handling for this device mode in two ways. The catalog URL goes to the
 * profile service instead of local settings storage. After the full base handling, reply included,
 * the enrollment approval state is mirrored into the profile service: its approval key is set to
 * "1" while approval is pending and reset otherwise, and then a state-change message is passed to
 * canHandle.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import enrollment.approval.EnrollmentApprovalManager;

import app.catalog.AppCatalogSettings;

import app.settings.SettingsStorage;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import antivirus.services.ServicesStorage;

import afw.cope.CopeService;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettings2;

import communication.ConnectionController;

import comm.messages.CommDevConfigMsg;

/**
 * The class {@code CopeManagedDeviceDeviceConfigHandler} is an implementation of the {@link DeviceConfigHandler} for work-managed COPE device
 */
public class CopeManagedDeviceDeviceConfigHandler extends AgentDeviceConfigHandler {
    private final CopeService profileService;
    /**
     * Kept here because the base class holds its copy privately. The same instance is also passed
     * up to the base constructor.
     */
    private final EnrollmentApprovalManager enrollmentApprovalStateStorage;

    @Inject
    public CopeManagedDeviceDeviceConfigHandler(ConnectionSettings connectionSettings, SettingsStorage storage, ConnectionSettings2 socketConnectionSettings,
                                                ConnectionController communicationManager, MessageBus messageBus, CopeService profileService,
                                                ServicesStorage sotiServicesStorage, EnrollmentApprovalManager enrollmentApprovalStateStorage) {
        super(connectionSettings, storage, socketConnectionSettings, sotiServicesStorage, communicationManager, messageBus, enrollmentApprovalStateStorage);
        this.profileService = profileService;
        this.enrollmentApprovalStateStorage = enrollmentApprovalStateStorage;
    }

    @Override
    protected void setAppCatalogUrl(String appCatalogUrl) {
        // Replaces the base write to settings storage; the value is forwarded as given.
        profileService.putSetting(AppCatalogSettings.CATALOG_URL_FLAG, appCatalogUrl);
    }

    @Override
    protected void handle(CommDevConfigMsg msg) {
        // Runs first, so the approval settings from this message are synced before isPending is
        // read below.
        super.handle(msg);
        if (enrollmentApprovalStateStorage.isPending()) {
            profileService.putSetting(EnrollmentApprovalManager.COMPANION.getApprovalKey(), "1");
        } else {
            // Reset works by the key's name, whereas the pending branch writes through the key
            // object.
            profileService.resetSettings(EnrollmentApprovalManager.COMPANION.getApprovalKey().getName());
        }
        // Called on every config message, whether or not the approval state actually changed. The
        // boolean result is ignored.
        profileService.canHandle(Message2.create("net.quaritor.mobicontrol.ENROLLMENT_APPROVAL_STATE_CHANGE"));
    }
}
