/*
 * Removes the agent itself on Zebra devices through the Zebra MX framework. doUninstallAgent first
 * deletes the agent's storage directory. It then fills the agent's own package name into a
 * provisioning XML uninstall request, sends it with ZebraMxFrameworkClient and logs the response.
 * Before device admin reactivation is disabled, the DisableRemoveAgent profile is removed through
 * the manual blacklist processor. All other behaviour, and when these hooks run, comes from
 * AgentUninstallService.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import device.control.ResetException;
import app.storage2.FileStoreApi;
import execution.Pipeline;
import agent.storage.StorageDirectory;
import app.accounts.ConnectionSettings;
import app.messagebus.MessageBus;
import app.mxservice.ZebraMxFrameworkClientException;
import app.wipe.WipeActions;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zebra specific AgentUninstallService implementation.
 */
public class ZebraAgentUninstallService extends AgentUninstallService {
    /**
     * Template for the MX request, whose single %s is filled by String.format with the package to
     * uninstall. The AppMgr characteristic with Action Uninstall names the operation.
     */
    private static final String MXP_UNINSTALL_XML = "<wap-provisioningdoc>\n" +
            "    <characteristic version=\"4.2\" type=\"AppMgr\">\n" +
            "        <parm name=\"Action\" value=\"Uninstall\" />\n" +
            "        <parm name=\"Package\" value=\"%s\" />\n" +
            "    </characteristic>\n" +
            "</wap-provisioningdoc>";

    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraAgentUninstallService.class);
    private final ZebraMxFrameworkClient zebraMxFrameworkService;
    private final String targetFolderPath;
    private final FileStoreApi fileSystem;
    /**
     * The agent's own package name taken from the context, so the uninstall request targets this
     * app.
     */
    private final String packageName;
    private final ManualBlacklistProcessor manualBlacklistProcessor;

    @Inject
    public ZebraAgentUninstallService(final Context context,
                                      final PackageUninstallerAdapter plusPackageManagerAdapter,
                                      final DeviceAdministrationManager deviceAdministrationManager,
                                      final Pipeline messageDispatcher,
                                      final MessageBus messageBus,
                                      final Handler handler,
                                      final WipeActions wipeService,
                                      final ConnectionSettings connectionSettingsDatabase,
                                      final ZebraMxFrameworkClient zebraMxFrameworkService,
                                      @StorageDirectory final String targetFolderPath,
                                      final FileStoreApi fileSystem,
                                      final ManualBlacklistProcessor manualBlacklistProcessor) {
        super(context, plusPackageManagerAdapter, deviceAdministrationManager, messageDispatcher,
                messageBus, handler, wipeService, connectionSettingsDatabase);

        this.zebraMxFrameworkService = zebraMxFrameworkService;
        this.packageName = context.getPackageName();
        this.targetFolderPath = targetFolderPath;
        this.fileSystem = fileSystem;
        this.manualBlacklistProcessor = manualBlacklistProcessor;
    }

    private void doCleanup() {
        fileSystem.deleteRecursively(new File(targetFolderPath));
        LOGGER.debug("cleanup completed");
    }

    private void doEnableRemoveAgent() {
        manualBlacklistProcessor.removeProfile("DisableRemoveAgent");
    }

    private static String getXmlData(String packageName) {
        // For example, the package name com.example.agent yields the template with
        // com.example.agent as the value of the Package parm.
        return String.format(MXP_UNINSTALL_XML, packageName);
    }

    @Override
    protected void disableDeviceAdminReactivation() {
        // The blacklist profile is removed before the base class runs its own part of disabling
        // reactivation.
        doEnableRemoveAgent();
        super.disableDeviceAdminReactivation();
    }

    @Override
    protected void doUninstallAgent() {
        LOGGER.debug("begin");
        // Storage is deleted before the uninstall request is sent, whatever the outcome of that
        // request.
        doCleanup();

        try {
            final String data = getXmlData(packageName);
            // The outcome is only logged. validateResponse decides whether success is logged, and either
            // caught exception type ends the attempt without rethrowing.
            String response = zebraMxFrameworkService.processXML(data);
            LOGGER.debug("{} Response: {}", packageName, response);
            if (ZebraXmlParser.validateResponse(response)) {
                LOGGER.debug("Process xml successful, uninstalled package {} ", packageName);
            }

        } catch (ZebraMxFrameworkClientException | ResetException e) {
            LOGGER.error("Exception while uninstallation {} ", e);
        }
    }
}
