/*
 * Applies, reapplies and wipes the device's stored Wi-Fi profiles as the WIFI feature. apply()
 * resets the priority-callback state, wipes when the store's remove flag is set, and otherwise
 * starts a scan, makes sure Wi-Fi is on, and runs applySettings. applySettings adds or updates
 * every stored profile, forgets networks dropped since the last run, reconnects when the current
 * network's proxy needs it, and saves the new SSID list. The callbackRegistered flag is set while
 * profiles are collected, when one has priority above zero, and is cleared by teardown; the
 * network callback is registered or unregistered only while it is set.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.feature.FeatureException;
import app.feature.PayloadExecutor;
import app.feature.ReportingFeatureBase;

import app.broadcast.ReceiverRegistrar;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.text.Joiner2;

import app.util2.StringUtils;
import app.util2.TimeOutFactory;

import com.google.inject.Inject;

import comm.messages.LogEventType;

import execution.Pipeline;
import execution.SimpleTask;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import policy.feature.FeatureType;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.ProxyMode;
import wifi.ProxySettings3;
import wifi.WifiConfigException;
import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiNetworkInfo;
import wifi.WifiOperation;
import wifi.WifiProxyManager2;
import wifi.WifiSettings2;
import wifi.WifiSettingsStore;
import wifi.WifiStateProvider;

import wifi.extensions.NetworkEventObserver;
import wifi.extensions.PreferredSsidState;

@Subscriber
public class WiFiProcessor extends ReportingFeatureBase {
    private static final Logger LOG = LoggerFactory.getLogger(WiFiProcessor.class);
    /**
     * Length of the wait for Wi-Fi to turn on, in milliseconds; each waiter is created with this
     * value.
     */
    private static final int TIMEOUT_MS = 5000;

    private final Context context;
    private final WifiController wifiAdapter;
    private final WifiProxyManager2 wifiConnection;
    private final WifiSettingsStore wifiSettingsStore;
    private final Pipeline executor;
    private final TimeOutFactory waiterFactory;
    private final MessageBus eventBus;
    private final WifiEventReporter auditLogger;
    private final ReceiverRegistrar receiverRegistry;
    private final NetworkEventObserver networkCallback;
    /**
     * Created in enableWifi before the state receiver is registered, and signalled from that receiver.
     */
    private TimeOutFactory.TimeOut pendingWait;

    /**
     * True once a stored profile with priority above zero has been seen; it gates both registering
     * and unregistering the network callback.
     */
    protected AtomicBoolean callbackRegistered = new AtomicBoolean(false);

    @Inject
    public WiFiProcessor(final Context context, final WifiController wifiAdapter, final WifiProxyManager2 wifiConnection,
                         final WifiSettingsStore wifiSettingsStore, final Pipeline executor, final TimeOutFactory waiterFactory,
                         final MessageBus eventBus, final WifiEventReporter auditLogger, final ReceiverRegistrar receiverRegistry,
                         final PayloadExecutor reportingTaskExecutor, final NetworkEventObserver networkCallback) {
        // The settings store and the executor go to the base class as well as being kept here.
        super(wifiSettingsStore, reportingTaskExecutor, executor);
        this.context = context;
        this.wifiAdapter = wifiAdapter;
        this.wifiConnection = wifiConnection;
        this.wifiSettingsStore = wifiSettingsStore;
        this.executor = executor;
        this.waiterFactory = waiterFactory;
        this.eventBus = eventBus;
        this.auditLogger = auditLogger;
        this.receiverRegistry = receiverRegistry;
        this.networkCallback = networkCallback;
    }

    private void removeStaleSsids(List<String> oldSsidList, List<String> newSsidList) {

        // The symmetric difference of the two lists, e.g. old [A, B] and new [B, C] give {A, C};
        // the loop below forgets only A, because only A is in the old list and not the new one.
        final List<String> ssidChangedList = diffSsidLists(newSsidList, oldSsidList);
        LOG.info("Changed SSIDs since last operation={}", Joiner2.on(";").join(ssidChangedList));

        // An empty new list means no profiles remain, so wipe() removes every stored network and
        // clears the store instead of diffing.
        if (newSsidList.isEmpty()) {
            LOG.info("Wiping settings from clean up ..");
            wipe();
            return;
        }

        if (oldSsidList.isEmpty()) {
            LOG.debug("Old SSID is empty, nothing to remove");
            return;
        }

        for (String ssid : ssidChangedList) {
            LOG.debug("Checking {}", ssid);

            if (oldSsidList.contains(ssid) && !newSsidList.contains(ssid)) {
                LOG.info("Settings SSID={} is no longer in new profile list.", ssid);

                final WifiStateProvider network = wifiAdapter.findNetwork(ssid);
                // A false isWifiEnabled() on the lookup is treated as "network not found" by the
                // else branch.
                if (network.isWifiEnabled()) {
                    final boolean ok = wifiAdapter.forgetNetwork(network);
                    if(wifiAdapter.isEnabled()) {
                        // The result is recorded as 0 on success and -1 on failure, and only while
                        // the adapter reports itself enabled.
                        auditLogger.notifyConfigResult(WifiOperation.WIFI_DELETE, ssid, ok ? 0 : -1);
                    }
                } else {
                    LOG.error("SSID[{}] was not found. skip..", ssid);
                }
            }
        }
    }

    private synchronized void applySettings(final boolean workaround) {
        // Read before collectSettings runs and before the list is overwritten at the end, so the
        // stale-SSID diff compares against the previous run.
        final List<String> oldSsidList = wifiSettingsStore.getSavedSsidList();

        if (wifiSettingsStore.getCount() > 0 || !oldSsidList.isEmpty()) {
            LOG.info("Applying Wifi settings ..");
        }

        final List<String> ssidList = collectSettings(workaround);
        removeStaleSsids(oldSsidList, ssidList);
        if (!workaround) {
            // Skipped on the reapply path (workaround true), where profiles are always re-added
            // rather than updated.
            reconnectIfCurrentUpdated(ssidList);
        }
        wifiSettingsStore.saveSavedSsidList(ssidList);
        eventBus.post(Message2.create("net.quaritor.mobicontrol.WIFI_SSIDS_UPDATED"));
        // Registers only if collectSettings found a profile with priority above zero.
        registerNetworkCallback();
    }

    private synchronized void wipeSettings() {
        // The count is read once, so every index from 0 up to count - 1 is wiped before clearAll
        // empties the store.
        final int wifiCount = wifiSettingsStore.getCount();
        if (wifiCount > 0) {
            LOG.info("Wiping Wifi settings ..");
        }

        for (int index = 0; index < wifiCount; index++) {
            wipeSettingAt(index);
        }

        wifiSettingsStore.clearAll();
        eventBus.post(Message2.create("net.quaritor.mobicontrol.WIFI_SSIDS_UPDATED"));
    }

    private void reconnectIfCurrentUpdated(List<String> wifiSsidList) {
        final String currentSsid = wifiAdapter.getCurrentSsid();
        // Nothing to do when not connected or when no profiles were applied.
        if (StringUtils.isEmpty(currentSsid) || wifiSsidList.isEmpty()) {
            return;
        }

        // The platform can report the current SSID in quotes, while stored profiles are looked up
        // unquoted.
        final String unquotedSsid = StringUtils.unquote(currentSsid);
        WifiSettings2 config = wifiSettingsStore.findNetworkBySsid(unquotedSsid);
        // Reconnects only when the current network is one of the profiles just applied and its
        // proxy needs updating.
        if (config != null && wifiSsidList.contains(unquotedSsid)) {
            final WifiStateProvider currentNetwork = wifiAdapter.findNetwork(unquotedSsid);
            final ProxySettings3 profileProxy = buildProxySettings(config);
            if (proxyChanged(currentNetwork, profileProxy)) {
                LOG.debug(" Current SSID [{}] is updated. Reconnecting...", unquotedSsid);
                wifiConnection.reconnect();
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        teardown();
        wipeInBackground();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.wifi.force_reapply"))
    @SuppressWarnings("unused")
    public void onForceReapply() {
        // Runs on the pipeline rather than the bus thread; teardown comes first so the priority
        // flag is rebuilt by the reapply.
        executor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                teardown();
                verifyWifiUnchecked();
            }
        });
    }

    private void registerNetworkCallback() {
        // Registering happens only after collectSettings has set the flag for a profile with
        // priority above zero.
        if (callbackRegistered.get()) {
            LOG.debug("Register network callback");
            networkCallback.register();
        }
    }

    protected void setCallbackRegistered(final boolean value) {
        callbackRegistered.set(value);
    }

    private void teardown() {
        // Unregisters before the flag is cleared; in the other order unregisterNetworkCallback
        // would see false and skip the unregister.
        unregisterNetworkCallback();
        setCallbackRegistered(false);
        PreferredSsidState.instance.reset();
    }

    protected boolean proxyChanged(WifiStateProvider network, ProxySettings3 profileProxy) {
        // True whenever the looked-up network reports isWifiEnabled() and its pre-shared key is
        // neither "NONE" nor "UNASSIGNED".
        if (network.isWifiEnabled()) {
            final WifiNetworkInfo targetConfig = network.get();
            if (WiFiUtils.isValidName(targetConfig)) {
                return true;
            }
        }
        // Otherwise a change is assumed only when the profile has a proxy, e.g. a profile whose
        // mode is neither AUTO nor MANUAL builds the empty proxy and gives false.
        return !ProxySettings3.empty().equals(profileProxy);
    }

    private void wipeSettingAt(int networkId) {
        try {
            WifiSettings2 profile = wifiSettingsStore.loadNetwork(networkId);
            if (WiFiUtils.hasSsid(profile)) {
                deleteAccessPoint(profile.getSsid());
            }
        } catch (WifiConfigException e) {
            // Falls back to the SSID kept in the store for this index so the network is still
            // forgotten even when the profile cannot be loaded.
            LOG.error("Could not decrypt WiFi password. Wipe anyways.", e);
            String ssid = wifiSettingsStore.getSsid(networkId);
            deleteAccessPoint(ssid);
        }
    }

    private void notifyProxyConfigured(final String ssid, boolean updated) {

        // An existing network gives the "updated" message and a newly added one gives "created";
        // the SSID is the format argument.
        int messageId = updated ? R.string.wifi_proxy_configuration_updated : R.string.wifi_proxy_configuration_created;
        String message = context.getString(messageId, ssid);
        eventBus.post(DsMessage.create(message, LogEventType.CUSTOM_MESSAGE));
    }

    private void unregisterNetworkCallback() {
        // Without the priority flag no callback was registered, so nothing is unregistered.
        if (callbackRegistered.get()) {
            LOG.debug("[un]-registering network callback if available");
            networkCallback.unregister();
        }
    }

    @Override
    public void rollback() {
        // nothing to do here
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.WIFI;
    }

    @Override
    public void apply() throws FeatureException {
        // Clears any callback state from a previous apply so that collectSettings decides again
        // whether the callback is needed.
        teardown();

        final boolean isRemove = wifiSettingsStore.isRemoveSet();
        if (isRemove) {
            wipe();
            return;
        }

        // A failed scan start aborts the apply with a FeatureException before Wi-Fi is touched.
        boolean ok = wifiAdapter.startScan();
        if (!ok) {
            throw new FeatureException("WifiAp", (Throwable) null);
        }

        if (!enableWifi()) {
            throw new FeatureException("WifiAp", "Failed to enabled Wi-Fi");
        }
        applySettings(false);
    }

    public boolean enableWifi() {
        if (wifiAdapter.isWifiOn()) {
            return true;
        }

        // The receiver below signals this waiter, and waitForWifiState awaits it through
        // pendingWait, which refers to the same object.
        final TimeOutFactory.TimeOut waiter = waiterFactory.create(TIMEOUT_MS);
        pendingWait = waiter;
        BroadcastReceiverWrapper receiver = new BroadcastReceiverWrapper() {

            @Override
            public void onProcess(Context context, Intent intent) {
                final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    waiter.signal();
                }
            }
        };

        // Registered before Wi-Fi is switched on so the enabled broadcast cannot arrive before
        // anyone is listening.
        receiverRegistry.registerReceiver(context, receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION),
                Context.RECEIVER_EXPORTED);

        wifiAdapter.setWifiEnabled2(true);
        waitForWifiState(TIMEOUT_MS);
        context.unregisterReceiver(receiver);

        // The result is read from the adapter, so an elapsed wait without the enabled broadcast
        // still returns true if Wi-Fi came on, and false otherwise.
        return wifiAdapter.isWifiOn();
    }

    private void waitForWifiState(final long timeout) {
        // Wi-Fi may already have come on since enableWifi checked, and then the wait is skipped.
        if (wifiAdapter.isWifiOn()) {
            return;
        }

        try {
            pendingWait.await();
        } catch (InterruptedException ignored) {
            // ignore any interrupted calls
        }
    }

    @Override
    public void wipe() {
        // Nothing is wiped when the scan cannot start; the callback is still unregistered below.
        if (wifiAdapter.startScan()) {
            if (wifiAdapter.isWifiOn()) {
                wipeSettings();
            } else if (enableWifi()) {
                wipeSettings();
                wifiAdapter.setWifiEnabled2(false);
            }
        }
        unregisterNetworkCallback();
    }

    private void deleteAccessPoint(final String ssid) {
        final WifiStateProvider targetAP = wifiAdapter.findNetwork(ssid);
        if (targetAP.isWifiEnabled()) {
            LOG.debug("Delete AP");
            final boolean ok = wifiAdapter.forgetNetwork(targetAP);
            if(wifiAdapter.isEnabled()) {
                auditLogger.notifyConfigResult(WifiOperation.WIFI_DELETE, ssid, ok ? 0 : -1);
            }
        }
    }

    private void applyProfile(WifiSettings2 profile, boolean reapply) {
        int netId;
        final WifiStateProvider network = wifiAdapter.findNetwork(profile.getSsid());
        // An existing network is updated in place unless reapply is set, in which case the profile
        // is always added again.
        if (network.isWifiEnabled() && !reapply) {

            LOG.debug("Updating WiFi {}", profile.getSsid());
            netId = wifiAdapter.updateNetwork(profile, network);

            if (wifiAdapter.isEnabled()) {
                auditLogger.notifyConfigResult(WifiOperation.WIFI_UPDATE, profile.getSsid(), netId);
            }

        } else {
            LOG.debug("Adding WiFi {}", profile.getSsid());

            netId = wifiAdapter.addNetwork2(profile);

            if (wifiAdapter.isEnabled()) {
                auditLogger.notifyConfigResult(WifiOperation.WIFI_ADD, profile.getSsid(), netId);
            }
        }

        final ProxySettings3 proxy = buildProxySettings(profile);
        if (proxyChanged(network, proxy)) {
            LOG.debug("Updating proxy settings for SSID {}, Network Id {}", profile.getSsid(), netId);
            // The proxy is set through the returned network id unless that id is
            // INVALID_NETWORK_ID or -2, in which case the network is located by SSID instead.
            if (netId != WifiConfiguration.INVALID_NETWORK_ID && netId != -2) {
                LOG.debug("Update Proxy using network ID");
                wifiConnection.updateProxyUsingNetworkId(netId, profile, proxy);
            } else {
                LOG.debug("Fallback to SSID approach");
                wifiConnection.updateProxyUsingSsid(profile.getSsid(), proxy);
            }
        }

        // Uses the lookup taken before the add or update, so the message says "updated" only for a
        // network that already existed.
        notifyProxyConfigured(profile.getSsid(), network.isWifiEnabled());
    }

    /**
     * Lets the checked FeatureException escape from the task without being declared.
     */
    @SneakyThrows
    private void verifyWifiUnchecked() {
        ensureWifiEnabled();
    }

    private void ensureWifiEnabled() throws FeatureException {
        boolean ok = wifiAdapter.startScan();
        if (!ok) {
            throw new FeatureException("WifiAp", (Throwable) null);
        }

        // When Wi-Fi cannot be turned on, the method returns without applying anything.
        if (enableWifi()) {
            applySettings(true);
        }
    }

    /**
     * Duplicates collapse and the result follows HashSet order rather than input order; swapping
     * the arguments gives the same elements.
     */
    private static List<String> diffSsidLists(final List<String> A, final List<String> B) {
        final List<String> listA = new LinkedList<>(B);
        final List<String> listB = new LinkedList<>(A);

        final Collection<String> diff1 = new HashSet<>(listA);
        final Collection<String> diff2 = new HashSet<>();
        diff2.addAll(listA);
        diff2.addAll(listB);
        diff1.retainAll(listB); // intersection
        diff2.removeAll(diff1);
        return new LinkedList<>(diff2);
    }

    protected static ProxySettings3 buildProxySettings(WifiSettings2 settings) {
        if (settings.getProxyMode() == ProxyMode.AUTO) {
            return ProxySettings3.createFromPacUrl(settings.getProxyPacURL());
        } else if (settings.getProxyMode() == ProxyMode.MANUAL) {
            // Integer.parseInt throws NumberFormatException when the stored port is not a number.
            return ProxySettings3.createWithExclusions(
                    settings.getProxyAddress(),
                    Integer.parseInt(settings.getProxyPort()),
                    settings.getProxyExcludeList()
            );
        } else {
            return ProxySettings3.empty();
        }
    }

    private List<String> collectSettings(boolean reapply) {
        List<String> ssidList = new LinkedList<>();
        // getCount() is read again on each pass.
        for (int netId = 0; netId < wifiSettingsStore.getCount(); netId++) {
            try {
                WifiSettings2 profile = wifiSettingsStore.loadNetwork(netId);
                // Any profile with priority above zero turns on the network callback for this run.
                if (profile.getPriority() > 0 && !callbackRegistered.get()) {
                    LOG.info("Wifi priority [enabled]");
                    setCallbackRegistered(true);
                }

                // Profiles without an SSID are logged and left out of the returned list.
                if (WiFiUtils.hasSsid(profile)) {
                    ssidList.add(profile.getSsid());
                    applyProfile(profile, reapply);

                } else {
                    LOG.warn("Invalid settings in DB for WiFi: {}", profile);
                }
            } catch (WifiConfigException e) {
                LOG.error("Could not decrypt WiFi password. Skipping add/update", e);
                String ssid = wifiSettingsStore.getSsid(netId);
                // The SSID is still listed even though the profile was not applied, so
                // removeStaleSsids does not forget a network whose password only failed to
                // decrypt.
                ssidList.add(ssid);

                eventBus.post(DsMessage.create(context.getString(R.string.str_Wifi_password_decrypt_failed), LogEventType.DEVICE_ERROR));
            }
        }

        return ssidList;
    }
}
