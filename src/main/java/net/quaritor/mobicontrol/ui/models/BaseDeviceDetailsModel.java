/*
 * Builds the device-details text and flags shown in the UI from injected agent, network, build and
 * admin collaborators. Each getter queries its collaborator at call time, so results always
 * reflect current state and nothing is cached between calls. The two configuration strings share
 * formatRCVersion, which appends the remote-control part after the MDM display names. Wi-Fi
 * details combine the connection type, the Wi-Fi enabled flag, the network name and getIpAddress.
 * Unenrollment blocking depends on both the admin-mode state and a separate prevent-unenrollment
 * check.
 */
package net.quaritor.mobicontrol.ui.models;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BuildInformation;
import app.util2.StringUtils;
import app.util2.ApplicationInfoAccessor;

import strings.StringRetriever;
import strings.StringKey;

import app.agent.EnrollmentManager;
import app.agent.AgentVersion;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.policy.AgentConfiguration;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import app.policy.MxVersionSource;

import app.netinfo.ConnectivityState;

import app.accounts.ConnectionSettings;

import app.restrictions2.PreventUnenrollmentCheck;

import remotecontrol.RemoteControlBuildConfig;

public class BaseDeviceDetailsModel implements DeviceConfigurationModel {

    private final ConnectivityState networkInfo;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final EnrollmentManager agentManager;
    private final AgentConfiguration agentConfiguration;
    private final AgentVersion agentVersion;
    private final MxVersionSource mdmVersionService;
    private final StringRetriever stringRetriever;
    private final AdminModeManager adminModeManager;
    private final ConnectionSettings connectionSettings;
    private final BuildInformation buildInformation;
    private final ApplicationInfoAccessor applicationInfoAccessor;
    private final PreventUnenrollmentCheck allowUnEnrollment;
    private final RemoteControlBuildConfig remoteControlBuildConfigWrapper;

    @Inject
    public BaseDeviceDetailsModel(final ConnectivityState networkInfo,
                                  final DeviceAdministrationManager deviceAdministrationManager,
                                  final EnrollmentManager agentManager,
                                  final AgentConfiguration agentConfiguration,
                                  final AdminModeManager adminModeManager,
                                  final AgentVersion agentVersion,
                                  final MxVersionSource mdmVersionService,
                                  final StringRetriever stringRetriever,
                                  final ConnectionSettings connectionSettings,
                                  final BuildInformation buildInformation,
                                  final ApplicationInfoAccessor applicationInfoAccessor,
                                  final PreventUnenrollmentCheck allowUnEnrollment,
                                  final RemoteControlBuildConfig remoteControlBuildConfigWrapper) {
        this.networkInfo = networkInfo;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.agentManager = agentManager;
        this.agentConfiguration = agentConfiguration;
        this.agentVersion = agentVersion;
        this.mdmVersionService = mdmVersionService;
        this.stringRetriever = stringRetriever;
        this.adminModeManager = adminModeManager;
        this.connectionSettings = connectionSettings;
        this.buildInformation = buildInformation;
        this.applicationInfoAccessor = applicationInfoAccessor;
        this.allowUnEnrollment = allowUnEnrollment;
        this.remoteControlBuildConfigWrapper = remoteControlBuildConfigWrapper;
    }

    /**
     * Appends ", " and the RC display string to the caller's builder. The build version in
     * parentheses is added only when the RC API is not NONE, giving "<names>, <rc> (<build>)" or
     * just "<names>, <rc>". It must run after the display names have been appended.
     */
    private void formatRCVersion(final StringBuilder stringBuilder) {
        RcConfiguration rcConfiguration = agentConfiguration.getRcConfiguration();
        stringBuilder.append(", ");
        stringBuilder.append(rcConfiguration.getDisplayString());
        if (rcConfiguration.getRcApi() != RcApi.NONE) {
            stringBuilder.append(" (");

            stringBuilder.append(remoteControlBuildConfigWrapper.getBuildVersion());
            stringBuilder.append(')');
        }
    }

    private String getResourceString(final StringKey stringKey) {
        return stringRetriever.getString(stringKey);
    }

    @Override
    public String getAgentVersion() {
        // A package name containing "debug" anywhere, not only as a suffix, marks the build as
        // debug.
        final String debug = applicationInfoAccessor.getPackageName().contains("debug") ? "debug" : "";
        // The format always puts a space between the version and the suffix, so a non-debug build
        // returns the full version followed by a trailing space.
        return String.format("%s %s", agentVersion.getFullVersion(), debug);
    }

    @Override
    public String getConfigurationDetails() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(agentConfiguration.getApiConfiguration().getMdmDisplayNames());

        // The MX version is optional. When it is absent, no parentheses are written, so the result
        // goes straight from the names to the RC part.
        final Optional<String> mxVersion = mdmVersionService.getMxVersion();
        if (mxVersion.isPresent()) {
            stringBuilder.append(" (");
            stringBuilder.append(mxVersion.get());
            stringBuilder.append(')');
        }

        formatRCVersion(stringBuilder);

        return stringBuilder.toString();
    }

    @Override
    public String getConfigurationDetailsSimple() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(agentConfiguration.getApiConfiguration().getMdmDisplayNames());
        formatRCVersion(stringBuilder);

        return stringBuilder.toString();
    }

    @Override
    public String getDeviceName() {
        final Optional<String> deviceName = connectionSettings.getDeviceName();
        // A name still holding the literal "%AUTONUM%" placeholder is treated as unset, and
        // callers get an empty string, as they do for an absent name.
        return deviceName.isPresent() && !deviceName.get().contains("%AUTONUM%") ? deviceName.get() : "";
    }

    @Override
    public String getIpAddress() {
        // Passes the fixed type 0 to getTypeName and returns the result unchanged. getWifiDetails
        // appends this value after the network name.
        final int type = 0;
        return networkInfo.getTypeName(type);
    }

    @Override
    public String getManufacturer() {
        return buildInformation.getManufacturer();
    }

    @Override
    public String getModel() {
        return buildInformation.getModel();
    }

    /**
     * Public accessor that the Wi-Fi and availability methods use instead of reading the field
     * directly.
     */
    public ConnectivityState getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public String getOsVersion() {
        return buildInformation.getOsVersion();
    }

    @Override
    public String getWifiDetails() {
        // Any connection type other than 32 skips the name/address output and returns one of two
        // resource strings, chosen only by whether Wi-Fi is enabled.
        if (getNetworkInfo().getConnectionType() != 32) {
            if (getNetworkInfo().isWifiEnabled()) {
                return getResourceString(StringKey.CELLULAR_VALUE_UNREACHABLE);
            } else {
                return getResourceString(StringKey.WI_FI_IS_TURNED_OFF);
            }
        }
        StringBuilder sb = new StringBuilder();
        String networkName = getNetworkInfo().getNetworkName();
        // The name and " - " are prefixed only when the name is non-empty. For example, "Office"
        // gives "Office - <address>", while an empty or null name gives just the address.
        if (StringUtils.isNotEmpty(networkName)) {
            sb.append(networkName);
            sb.append(" - ");
        }
        return sb.append(getIpAddress()).toString();
    }

    @Override
    public boolean isAdminActive() {
        return deviceAdministrationManager.isAdminActive();
    }

    @Override
    public boolean isCompanionApp() {
        return agentConfiguration.getApiConfiguration().isCompanion();
    }

    @Override
    public boolean isConfigured() {
        return agentManager.isConfigured();
    }

    @Override
    public boolean isNetworkAvailable() {
        return getNetworkInfo().isNetworkAvailable();
    }

    @Override
    public boolean isUnenrollBlocked() {
        // True only when admin mode is configured and the device is not currently in admin mode.
        // Only in that case does the prevent-unenrollment check decide the result.
        final boolean isAdminMode = adminModeManager.isAdminModeConfigured() && !adminModeManager.isAdminMode();
        if (isAdminMode) {
            return allowUnEnrollment.isPreventUnenrollment();
        } else {

            // When admin mode is unconfigured or active, unenrollment is never reported as
            // blocked, whatever the prevent-unenrollment setting.
            return false;
        }
    }
}
