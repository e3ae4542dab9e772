/*
 * Sends plugin requests from the profile to the device-owner side through CopeAgent. Each request
 * logs its package name and then maps installPlugin to installExistingPackage and removePlugin to
 * removePackage.
 */
package afw.cope;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginInstallerBridge implements PluginInstaller {
    private static final Logger logger = LoggerFactory.getLogger(PluginInstallerBridge.class);

    private final CopeAgent copeAgent;

    @Inject
    public PluginInstallerBridge(CopeAgent copeAgent) {
        this.copeAgent = copeAgent;
    }

    @Override
    public void installPlugin(String packageName) {
        logger.debug("Install plugin on DO side: {}", packageName);
        // The agent's boolean result is dropped because installPlugin returns void, so callers
        // cannot tell whether the install succeeded.
        copeAgent.installExistingPackage(packageName);
    }

    @Override
    public void removePlugin(String packageName) {
        logger.debug("Remove plugin for DO side: {}", packageName);
        copeAgent.removePackage(packageName);
    }
}
