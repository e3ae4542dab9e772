/*
 * Adds a Wi-Fi network from queue values. send waits for Wi-Fi to come on, lets the certificate
 * installer take any certificate values from the queue, and builds a profile from the rest. It
 * then replaces any network with the same SSID, turns on auto-join and applies the optional proxy,
 * and reports success or a temporary error to the event log, the log registry and the listener.
 * The profile builder is kept in a field so login-dialog messages arriving through receive can
 * pass credentials to it or cancel it.
 */
package app.enrollment5;

import certificate.CertificateRepository3;
import certificate.CertificateRequestFactory;
import eventlog.EventLogger;
import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import strings.StringKey;
import strings.StringRetriever;

import com.google.common.base.Optional;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiOperation;
import wifi.WifiProxyException;
import wifi.WifiProxyManager2;
import wifi.WifiSettings2;
import wifi.WifiStateProvider;
import wifi.profile.ProfileBuilder;
import wifi.profile.ProfileHandlerFactory;

public class WifiConfigTask extends BaseTask {
    private static final int RETRY_LIMIT = 3;
    private static final int MAX_WAIT_ITERATIONS = 10;
    private static final long POLL_INTERVAL_MS = 1000L;
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiConfigTask.class);
    private final ProfileHandlerFactory wifiConfigBuilder;
    private final WifiController wifiManager;
    private final WifiProxyManager2 proxyConfigurator;
    private final WifiEventReporter wifiEventLogger;
    private final StringRetriever messages;
    private final WifiCertificateInstaller wifiConfigParser;
    /**
     * Builder from the latest send, kept so login-dialog results received later can supply
     * credentials or cancel; absent until a send reaches the builder step.
     */
    private Optional<ProfileBuilder> pendingLoginPrompt = Optional.absent();

    public WifiConfigTask(ProfileHandlerFactory wifiConfigBuilder, WifiController wifiManager, WifiProxyManager2 proxyManager, EventLogger statusReporter,
                          CertificateRepository3 certificateRepository, CertificateRequestFactory certificateRequestFactory, StringRetriever messages, WifiEventReporter analyticsHelper) {
        super(statusReporter);
        this.wifiConfigBuilder = wifiConfigBuilder;
        this.wifiManager = wifiManager;
        this.proxyConfigurator = proxyManager;
        this.messages = messages;
        wifiEventLogger = analyticsHelper;
        // The certificate installer is built here from the repository and request factory rather
        // than passed in.
        this.wifiConfigParser = new WifiCertificateInstaller(certificateRepository, certificateRequestFactory);
    }

    /**
     * Removes any existing network with the same SSID first, so the add does not leave two
     * entries. The event logger is enabled before the add, and its result is reported only while
     * Wi-Fi is enabled; auto-join is then turned on and, when a proxy manager was supplied, the
     * proxy is applied to the new network id.
     */
    private void addWifiConfiguration(final WifiSettings2 wifiSettings) throws WifiProxyException {
        LOGGER.debug("Wifi configuration '{}'", wifiSettings);

        removeWifiConfiguration(wifiSettings);
        wifiEventLogger.enable();

        int id = wifiManager.addNetwork2(wifiSettings);
        if (wifiManager.isEnabled()) {
            wifiEventLogger.notifyConfigResult(WifiOperation.WIFI_ADD, wifiSettings.getSsid(), id);
        }

        wifiManager.setAutoJoin(wifiSettings.getSsid(), true);

        if (proxyConfigurator != null) {
            proxyConfigurator.configureWifiProxy(id, wifiSettings, true);
        }
    }

    /**
     * Only a found network whose state reports enabled is forgotten; the event logger is disabled
     * first and the result is reported as 0 on success or -1 on failure.
     */
    private void removeWifiConfiguration(final WifiSettings2 wifiSettings) {
        WifiStateProvider netwk = wifiManager.findNetwork(wifiSettings.getSsid());
        if (netwk.isWifiEnabled()) {
            wifiEventLogger.disable();
            final boolean isDeleted = wifiManager.forgetNetwork(netwk);
            if (wifiManager.isEnabled()) {
                wifiEventLogger.notifyConfigResult(WifiOperation.WIFI_DELETE, wifiSettings.getSsid(), isDeleted ? 0 : -1);
            }
        }
    }

    /**
     * Runs only when a scan starts. Up to ten rounds each re-request Wi-Fi and sleep 3000 ms, so
     * the wait is at most about 30 seconds and ends early once Wi-Fi is on. It returns without
     * error after a failed scan or a timeout; an interrupt restores the interrupt flag and stops
     * waiting.
     */
    private void waitForWifiEnabled() {
        if (wifiManager.startScan()) {
            for (int retries = MAX_WAIT_ITERATIONS; !wifiManager.isWifiOn() && retries != 0; retries--) {
                wifiManager.setWifiEnabled2(true);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LOGGER.error("Interrupted", e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void send(Queue<String> queue, TransientStore transientStore, ActionListener listener, EnrollmentEnvironment environment) {
        waitForWifiEnabled();
        try {

            // Certificate values, if any, are consumed first; the returned queue holds the values
            // the profile builder reads.
            final Queue<String> remainingQueue = wifiConfigParser.installCertificateIfPresent(queue);

            // Stored before build so receive can reach this builder; if an earlier step throws,
            // the previous builder stays in place.
            pendingLoginPrompt = Optional.of(wifiConfigBuilder.createBuilder(environment, remainingQueue));
            addWifiConfiguration(pendingLoginPrompt.get().build());

            reportSuccess(messages.getString(StringKey.WIFI_CONFIGURATION_DONE));

            wifiManager.isConnected();
            LogRegistry.register(new LogEntry("SetWifiConfig", true));
            listener.onSuccess();
        } catch (final Exception e) {
            LogRegistry.register(new LogEntry("SetWifiConfig", false));
            reportFailure(messages.getString(StringKey.WIFI_CONFIGURATION_FAILED));
            listener.onError(FailureType.TEMPORARY, messages.format(StringKey.WIFI_KICKOFF_ERROR, e.getMessage()));
        }
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // Credentials from the login dialog go to the pending builder; with no builder yet the
        // message is ignored.
        if (message.isActionWithResult("net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION", "success")) {
            final String user = message.getData().getString("user");
            final String password = message.getData().getString("password");
            if (pendingLoginPrompt.isPresent()) {
                pendingLoginPrompt.get().setCredentials(user, password);
            }
        } else if (message.isActionWithResult("net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION", "cancelled")) {
            if (pendingLoginPrompt.isPresent()) {
                pendingLoginPrompt.get().cancel();
            }
        }
    }
}
