/*
 * Supplies device configuration details by asking a CopeAgent for its firmware version string and
 * remembering the last value it returned. When the agent returns nothing, the remembered value is
 * reused. The base model's details are used only if no fetch has ever succeeded.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BuildInformation;
import app.util2.ApplicationInfoAccessor;

import strings.StringRetriever;

import app.agent.EnrollmentManager;
import app.agent.AgentVersion;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.ui.models.BaseDeviceDetailsModel;

import app.policy.AgentConfiguration;
import app.policy.MxVersionSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.ConnectivityState;

import afw.cope.CopeAgent;

import app.accounts.ConnectionSettings;

import app.restrictions2.PreventUnenrollmentCheck;

import remotecontrol.RemoteControlBuildConfig;

public class CopeManagedProfileDeviceDetailsModel extends BaseDeviceDetailsModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedProfileDeviceDetailsModel.class);

    private final CopeAgent copeManagedProfileDeviceService;
    /**
     * Last value obtained from the agent. It is null until the first successful fetch and is never
     * set back to null, so one success keeps being shown through later failures.
     */
    private String previouslyRetrievedMdmApiDetails;

    @Inject
    public CopeManagedProfileDeviceDetailsModel(ConnectivityState connectivityState, DeviceAdministrationManager deviceAdminManager, EnrollmentManager enrollmentManager, AgentConfiguration agentConfiguration, AdminModeManager adminModeManager, AgentVersion agentVersion, MxVersionSource version, StringRetriever res, ConnectionSettings connectionSettings, BuildInformation buildInformation, ApplicationInfoAccessor applicationInfoAccessor, PreventUnenrollmentCheck preventUnenrollmentCheck,
                                                          RemoteControlBuildConfig actionHandler, CopeAgent copeManagedProfileDeviceService) {
        // Every argument except the agent goes straight to the base model.
        super(connectivityState, deviceAdminManager, enrollmentManager, agentConfiguration, adminModeManager, agentVersion, version, res, connectionSettings, buildInformation, applicationInfoAccessor, preventUnenrollmentCheck, actionHandler);
        this.copeManagedProfileDeviceService = copeManagedProfileDeviceService;
    }

    @Override
    public String getConfigurationDetails() {
        // The agent is queried on every call. An absent result only logs a warning and leaves the
        // cached value in place. Example: a first call that gets "A" returns "A", and a second
        // call that gets nothing still returns "A".
        Optional<String> mdmApiConnectionDetails = copeManagedProfileDeviceService.getFirmwareVersion();

        if (mdmApiConnectionDetails.isPresent()) {
            previouslyRetrievedMdmApiDetails = mdmApiConnectionDetails.get();
        } else {
            LOGGER.warn("Failed to fetch configuration details from DO agent.");
        }

        return previouslyRetrievedMdmApiDetails == null ? super.getConfigurationDetails() : previouslyRetrievedMdmApiDetails;
    }
}
