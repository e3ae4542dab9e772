/*
 * Device administration manager for Zebra devices that first tries to remove the agent's device
 * admin by sending an XML request to the MX framework service. The request is built from a bundled
 * asset and filled with the admin component's package and class names. The status helper must
 * report the service ready, and the response must validate. If either check fails, or the asset
 * cannot be read, disableAdmin falls back to the inherited removal.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraMxFrameworkStatusHelper;
import app.zebra.ZebraXmlParser;

import app.policy.AgentConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.ResetException;

import mxframework.MxFrameworkException;

import app.install.InstalledChecker;

public class ZebraPlus60AdministratorManager extends DefaultAdministrationManager {

    /**
     * Asset name read through ZebraXmlParser; its text must hold two format placeholders, filled
     * with package name then class name.
     */
    private static final String DEVICE_ADMIN_XML = "zebra_device_admin.xml";

    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraPlus60AdministratorManager.class);
    private final ZebraMxFrameworkClient zebraMxFrameworkService;
    private final ZebraXmlParser zebraXmlParser;
    private final ComponentName deviceAdmin;
    private final ZebraMxFrameworkStatusHelper zebraMxFrameworkStatusHelper;

    @Inject
    public ZebraPlus60AdministratorManager(final Context context, final DevicePolicyManager devicePolicyManager,
                                           @Admin ComponentName deviceAdmin,
                                           final AgentConfiguration agentConfiguration,
                                           InstalledChecker restrictionCheck,
                                           ZebraMxFrameworkClient zebraMxFrameworkService,
                                           ZebraXmlParser zebraXmlParser, ZebraMxFrameworkStatusHelper zebraMxFrameworkStatusHelper,
                                           DeviceRootDetector deviceRootDetector) {
        super(context, devicePolicyManager, deviceAdmin, agentConfiguration, restrictionCheck, deviceRootDetector);
        this.zebraMxFrameworkService = zebraMxFrameworkService;
        this.zebraXmlParser = zebraXmlParser;
        // Kept here because getDeviceAdminXml needs the component's package and class names.
        this.deviceAdmin = deviceAdmin;
        this.zebraMxFrameworkStatusHelper = zebraMxFrameworkStatusHelper;
    }

    /**
     * String.format fills the asset's placeholders in order. The package name goes into the first
     * one and the class name into the second.
     */
    private String getDeviceAdminXml() throws ResetException {
        return String.format(zebraXmlParser.readAsset(DEVICE_ADMIN_XML), deviceAdmin.getPackageName(), deviceAdmin.getClassName());
    }

    /**
     * Any failure is thrown, never returned, so that disableAdmin can catch it and fall back.
     */
    private void removeDeviceAdmin() throws MxFrameworkException, ResetException {
        // Checked before any asset is read. An unready service therefore costs no XML work and
        // still leads to the legacy path.
        if (!zebraMxFrameworkStatusHelper.isReady()) {
            throw new MxFrameworkException("MXMF service is not available");
        }
        LOGGER.debug("Remove device admin using MXMF Service");

        String adminXmlNoEscape = getDeviceAdminXml();
        String result = zebraMxFrameworkService.processXML(adminXmlNoEscape);

        LOGGER.debug("Response: {}", result);
        // A response that is received but fails validation is also treated as a failure and
        // triggers the fallback.
        if (!ZebraXmlParser.validateResponse(result)) {
            throw new MxFrameworkException("Failed to remove device admin");
        }
    }

    @Override
    public void disableAdmin() throws DeviceAdminException {
        // When no admin is active, nothing is sent and the method returns without error.
        if (isAdminActive()) {
            try {
                removeDeviceAdmin();
            } catch (MxFrameworkException | ResetException e) {
                LOGGER.debug("MXMF service is not available, switching to legacy method to remove device admin", e);
                super.disableAdmin();
            }
        }
    }
}
