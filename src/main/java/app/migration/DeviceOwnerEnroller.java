/*
 * Implements DeviceOwnerChecker through the Zebra MX framework and DevicePolicyManager.
 * isDeviceOwner does more than query: on each call it submits a fixed provisioning document asking
 * MX to enroll the agent's admin component as device owner. It returns whether the response
 * validates. isAlreadyDeviceOwner only inspects the current state of a given package.
 */
package app.migration;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import app.mxservice.ZebraMxFrameworkClientException;
import app.util2.PackageInspector;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import device.control.ResetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceOwnerEnroller implements DeviceOwnerChecker {
    /**
     * An Intent characteristic with the EnrollDeviceOwner action, naming the package and the admin
     * receiver class to enroll.
     */
    private static final String ENROLL_DEVICE_OWNER_XML =
            "<wap-provisioningdoc>" +
                    "<characteristic version=\"7.0\" type=\"Intent\">\n" +
                    "        <parm name=\"Action\" value=\"EnrollDeviceOwner\" />\n" +
                    "        <parm name=\"Package\" value=\"net.quaritor.mobicontrol.androidwork\" />\n" +
                    "        <parm name=\"Class\" value=\"net.quaritor.mobicontrol.admin.DeviceAdminAdapter\" />\n" +
                    "    </characteristic>" +
                    "</wap-provisioningdoc>";

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceOwnerEnroller.class);
    private final ZebraMxFrameworkClient xmlProcessor;
    private final PackageInspector packageVerifier;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DeviceOwnerEnroller(final ZebraMxFrameworkClient xmlProcessor, final DevicePolicyManager devicePolicyManager, final PackageInspector packageVerifier) {
        this.xmlProcessor = xmlProcessor;
        this.packageVerifier = packageVerifier;
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * validateResponse may throw ResetException, which isDeviceOwner wraps together with the
     * client exception.
     */
    private static boolean isEnrollSuccessful(final String response) throws ResetException {
        return ZebraXmlParser.validateResponse(response);
    }

    @Override
    public boolean isDeviceOwner() throws MigrationException {
        LOGGER.debug("process device owner xml begin");
        try {
            String response = xmlProcessor.processXML(ENROLL_DEVICE_OWNER_XML);
            LOGGER.debug("Process xml response : {}", response);
            return isEnrollSuccessful(response);
        } catch (ZebraMxFrameworkClientException | ResetException e) {
            throw new MigrationException("Failed to create device owner", e);
        }
    }

    @Override
    public boolean isAlreadyDeviceOwner(final String packageName) {
        // isDeviceOwnerApp is consulted only when the package is installed; a missing package
        // yields false.
        return packageVerifier.isInstalled(packageName)
                && devicePolicyManager.isDeviceOwnerApp(packageName);
    }
}
