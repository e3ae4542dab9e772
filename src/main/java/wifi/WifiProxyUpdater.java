/*
 * Runs proxy changes and Wi-Fi reconnects as admin tasks rather than calling the proxy manager
 * directly. Each public method wraps its work in a SimpleTask, packs it with the AdminContext into
 * an AdminTask and hands it to the Pipeline, which decides when executeInternal runs. A successful
 * SSID update is announced with an info message and followed by a reconnect; a failed one only
 * sends a warning.
 */
package wifi;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import strings.WifiProxyStrings;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import execution.Pipeline;
import execution.SimpleTask;

public class WifiProxyUpdater {
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiProxyUpdater.class);

    private final WifiProxyManager2 proxyManager;
    private final Pipeline adminTaskRunner;
    private final AdminContext adminContext;
    private final Context context;
    private final MessageBus messageSender;

    @Inject
    public WifiProxyUpdater(WifiProxyManager2 proxyManager, AdminContext adminContext, Pipeline adminTaskRunner,
                            Context context, MessageBus messageSender) {
        this.proxyManager = proxyManager;
        this.adminTaskRunner = adminTaskRunner;
        this.adminContext = adminContext;
        this.context = context;
        this.messageSender = messageSender;
    }

    public void applyProxyForSsid(final String ssid, final ProxySettings3 proxySettings) {
        LOGGER.debug("- begin - proxySettings: {}", proxySettings);

        final SimpleTask<Void, Throwable> task = new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                LOGGER.debug("Begin");
                // The manager returns false when the SSID is not among saved networks or the
                // update is refused, which leads to the warning branch.
                if (proxyManager.updateProxyUsingSsid(ssid, proxySettings)) {
                    String msg;
                    // The message mirrors the choice in createWifiProxySettingsInfo: the PAC URL
                    // when one is used, otherwise host and port.
                    if (proxySettings.usesPacUrl()) {
                        msg = context.getString(WifiProxyStrings.pacProxyApplied, ssid, proxySettings.getPacUrl());
                    } else {
                        msg = context.getString(WifiProxyStrings.manualProxyApplied, ssid, proxySettings.getHost(), proxySettings.getPort());
                    }
                    messageSender.sendMessage(DsMessage.create(msg, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
                    // Reconnects only after a successful update and after the message is sent, so
                    // a failed update never drops the connection.
                    proxyManager.reconnect();
                } else {
                    String msg = context.getString(WifiProxyStrings.proxyUpdateFailed, ssid);
                    messageSender.sendMessage(DsMessage.create(msg, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
                }

                LOGGER.debug("End");
            }
        };

        adminTaskRunner.execute(new AdminTask<>(task, adminContext));
        LOGGER.debug("- end");
    }

    public void reconnectWifi() {
        LOGGER.debug("- begin");

        final SimpleTask<Void, Throwable> task = new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                // Reconnects unconditionally, with no proxy change.
                proxyManager.reconnect();
            }
        };

        adminTaskRunner.execute(new AdminTask<>(task, adminContext));

        LOGGER.debug("- end");
    }

}
