package net.quaritor.mobicontrol.common.configuration;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.discovery2.PackageDiscoverer;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageReceiver extends BroadcastReceiverWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageReceiver.class);

    @Inject
    private PackageDiscoverer discoveryManager;
    @Inject
    private MessageBus messageBus;

    /**
     * Prefix match: any package whose name starts with the bundle id counts as the agent, e.g.
     * bundle id "a.b" also matches "a.b.plugin".
     */
    private boolean isPackageAgent(final String packageName) {
        return packageName.startsWith(discoveryManager.getBundleId());
    }

    private void sendAgentInstalledNotification(final String packageName) {
        MessageBundle bundle = new MessageBundle();
        bundle.putString("package", packageName);
        // The agent and other packages go out under different message names, so listeners for one
        // never see the other.
        Message2 message = new Message2("net.quaritor.mobicontrol.PACKAGE_INSTALLED", "", bundle);
        messageBus.send(message);
    }

    private void sendPackageInstalledNotification(final String packageName) {
        MessageBundle bundle = new MessageBundle();
        bundle.putString("package", packageName);
        Message2 message = new Message2("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", "", bundle);
        messageBus.send(message);
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        // Fields are injected on each delivery, not through a constructor, so they are null until
        // this line runs and no helper may be called before it.
        InjectorAccess.getInjector().injectMembers(this);
        String action = intent.getAction();
        LOGGER.debug("Got intent: {}", intent);

        // Every other action is logged and ignored. Package updates also arrive as
        // ACTION_PACKAGE_ADDED and are not told apart here.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // For data such as "package:com.example.app" this yields "com.example.app".
            String packageName = intent.getData().getSchemeSpecificPart();
            LOGGER.debug("Start checking: {}", packageName);
            if (isPackageAgent(packageName)) {
                LOGGER.debug("Agent installed: {}", packageName);
                sendAgentInstalledNotification(packageName);
            } else {
                LOGGER.debug("package installed: {}", packageName);
                sendPackageInstalledNotification(packageName);
            }
        }
    }
}
