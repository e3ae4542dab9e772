/*
 * Keeps a list of server-managed Wi-Fi SSIDs, rebuilt from the settings store, and uses it to
 * detect and undo changes to the device's Wi-Fi profiles. Subclasses apply their policy in
 * onActiveConfigChanged, which is reached from three paths: a timer started when the feature is
 * enabled, a receiver for supplicant and AP state broadcasts that posts work to the task pipeline,
 * and settings-changed messages delivered through receive. recalculateRestorePoint must run before
 * any restore, because it snapshots the profile list into availableConfigs and reloads the managed
 * SSIDs. The managed list is guarded by lock, and removal and restore steps are serialized on the
 * instance monitor.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;

import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsStorage;
import app.util2.Preconditions2;
import app.util2.StringUtils;
import app.util2.ValueLookup;

import execution.Pipeline;
import execution.SimpleTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.appcontrol.BaseListedItemsPreference;
import net.quaritor.mobicontrol.appcontrol.PreferenceAccessException;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.wifi.WiFiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiConfigException;
import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiNetworkInfo;
import wifi.WifiOperation;
import wifi.WifiSettings2;
import wifi.WifiSettingsStore;
import wifi.WifiSettingsView;
import wifi.WifiStateProvider;

/**
 * Common base of the Wi-Fi profile features.
 */
@Subscriptions(@Subscription("net.quaritor.mobicontrol.wifi.settings_changed"))
public abstract class BaseWifiProfilesFeature extends SettingsBooleanFeature implements MessageReceiver {
    /**
     * Stored list under the key DisabledSSIDs holding profiles disabled by policy;
     * restoreProfileIfNeeded skips any SSID found in it.
     */
    static final class DisabledSsidsPreference extends BaseListedItemsPreference {
        protected DisabledSsidsPreference(final ValueLookup store) {
            super(store, "DisabledSSIDs");
        }
    }

    /**
     * Placeholder SSID that isAlreadyConfigured treats as matching any name for a known network
     * id.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * Defaults in milliseconds for the restore timer's first run and its interval;
     * setRestoreTiming falls back to them for values of zero or below.
     */
    protected static final int DEFAULT_RESTORE_DELAY = 2000;
    protected static final int DEFAULT_RESTORE_PERIOD = 8000;

    /**
     * One instance shared by every feature, built lazily by getDisabledSsids from the first
     * storage passed in; volatile for the double-checked locking there.
     */
    private static volatile DisabledSsidsPreference sharedPreference;

    private static final List<WifiNetworkInfo> EMPTY_CONFIGS = Collections.emptyList();

    private static final Logger LOG = LoggerFactory.getLogger(BaseWifiProfilesFeature.class);

    /**
     * Source of both the live profile list and the current connection info, and the only channel
     * through which networks are added, removed or reconnected.
     */
    protected final WifiController wifiController;
    private final ValueLookup storage;
    private final Pipeline taskRunner;

    /**
     * Receives the toast message each time a change is reverted, as the server alert.
     */
    private final TimedValueCache notifier;

    /**
     * Guards managedSsids and the write of availableConfigs; it is also held while
     * findConfigForSsid scans the settings store.
     */
    private final Object lock = new Object();

    // GuardedBy(lock)
    private final List<String> managedSsids;

    private final BroadcastReceiverRegistrar receiverRegistry;
    private final WifiEventReporter wifiActionSender;
    private final Context context;
    private final WifiSettingsStore wifiSettingsStore;

    /**
     * Set only by setFeatureState while the controller is enabled; read from the receiver and
     * timer threads through currentFeatureState.
     */
    private boolean featureEnabled;
    /**
     * Network to fall back to, found by loadLastGoodConfig when a restore point is taken with
     * refreshConfig true; stays null until then.
     */
    private WifiNetworkInfo lastGoodConfig;
    /**
     * Snapshot of the device profiles at the last restore point; compared with the live list to
     * spot profiles that were forgotten, changed or newly added.
     */
    private List<WifiNetworkInfo> availableConfigs;

    private Timer restoreTimer;

    /**
     * Reacts only to the two Wi-Fi state actions and only while the feature is on, handing the
     * check to the task pipeline so it runs off the broadcast thread with the connection info read
     * at that time.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiverWrapper() {

        @Override
        public void onProcess(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    || intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                LOG.debug("Wi-Fi AP changed, intent={}", intent);
                if (currentFeatureState()) {
                    getTaskRunner(BaseWifiProfilesFeature.this).execute(new SimpleTask<Object, Throwable>() {

                        @Override
                        protected void executeInternal() {
                            onActiveConfigChanged(wifiController.getConnectionInfo2());
                        }
                    });
                }
            }
        }
    };
    /**
     * Timing in milliseconds, read only when startRestoreTimer schedules the timer.
     */
    private int restoreDelay = DEFAULT_RESTORE_DELAY;
    private int restorePeriod = DEFAULT_RESTORE_PERIOD;

    /**
     * Starts true so cancelRestoreTimer does nothing before the first startRestoreTimer, while
     * restoreTimer is still null.
     */
    private boolean timerCancelled = true;

    private static boolean isUnknownSsid(String ssid) {
        return UNKNOWN_SSID.equals(ssid);
    }

    protected BaseWifiProfilesFeature(final Context context, final ValueLookup storage, final WifiSettingsStore wifiSettingsStore,
                                      final WifiController controller, final SettingsStorage settingsStorage, final String featureName,
                                      final TimedValueCache notifier, final Pipeline taskRunner, final WifiEventReporter wifiActionSender,
                                      final BroadcastReceiverRegistrar receiverRegistry) {
        super(settingsStorage, DeviceFeature.createKey(featureName));

        this.context = context;
        this.storage = storage;
        this.wifiSettingsStore = wifiSettingsStore;
        this.wifiController = controller;
        this.notifier = notifier;
        this.taskRunner = taskRunner;
        this.managedSsids = new LinkedList<>(); // GuardedBy(lock)
        this.receiverRegistry = receiverRegistry;
        this.wifiActionSender = wifiActionSender;
    }

    /**
     * Stores the profile matching the current connection when the connection is valid and the id
     * read from it is not negative; otherwise the previous value is kept.
     */
    private void loadLastGoodConfig() {
        if (wifiController.getConnectionInfo2().isValid()) {
            final int netId = wifiController.getConnectionInfo2().getSecurityType();

            if (netId >= 0) {
                // Retrieve last good config network
                lastGoodConfig = WiFiUtils.findById(netId, wifiController.getProfiles());
                LOG.debug("Last good Wi-Fi config={}", lastGoodConfig);
            }
        }
    }

    /**
     * Debug output only: joins the managed SSIDs and the snapshot SSIDs with semicolons, e.g. [a,
     * b] gives "a;b"; returns early when nothing is managed.
     */
    private void logManagedSsids() {
        if (!hasManagedSsids()) {
            return;
        }

        Preconditions2.checkNotNull(managedSsids, "managedSSIDList parameter can't be null.");

        String msg1;
        synchronized (lock) {
            msg1 = StringUtils.join(managedSsids, ";");
        }

        final List<String> ssids = new LinkedList<>();
        for (final WifiNetworkInfo config : getAvailableConfigs()) {
            ssids.add(config.getSsid());
        }

        final String msg = StringUtils.join(ssids, ";");
        LOG.debug("Managed SSID list: {} {Available old config listing={}}", msg1, msg);
    }

    private void removeNetwork(final String ssid) {
        final WifiStateProvider stateProvider = wifiController.findNetwork(ssid);
        wifiController.forgetNetwork(stateProvider);
    }

    /**
     * Works on a copy so the lock is not held while networks are removed and re-added. For each
     * managed SSID the snapshot config is found by SSID and the live config by that config's
     * network id; a missing live match is passed on as null, meaning the profile was forgotten.
     */
    private void restoreManagedProfiles(final List<WifiNetworkInfo> managedNetworks, final List<WifiNetworkInfo> availableNetworks) {
        final List<String> ssids = getManagedSsidsCopy();

        for (final String ssid : ssids) {
            final Optional<WifiNetworkInfo> byId = WiFiUtils.findBySsid(ssid, managedNetworks);
            if (byId.isPresent()) {
                restoreProfileIfNeeded(byId.get(), WiFiUtils.findById(byId.get().getNetworkId(), availableNetworks));
            } else {
                LOG.error("Failed restoring profile. No config match found for managed profile {SSID={}}!", ssid);
            }
        }
    }

    /**
     * Three outcomes: skip if policy disabled the SSID; re-add when the profile is gone; delete
     * and re-add when the live profile has the same SSID and id but different settings. An
     * unreadable disabled list is logged and the check continues as if the SSID were not disabled.
     */
    private void restoreProfileIfNeeded(final WifiNetworkInfo managedConfig, final WifiNetworkInfo availableConfig) {
        try {
            if (getDisabledSsids(storage).hasItem(managedConfig.getSsid())) {
                LOG.debug("Ignoring profile {SSID={}} restoration as it was MDM disabled!", managedConfig.getSsid());
                return;
            }
        } catch (final PreferenceAccessException e) {
            LOG.error("Error reading from preference file", e);
        }

        final String ssid = managedConfig.getSsid();

        if (isManagedSsid(ssid)) {
            if (availableConfig == null) {
                LOG.info("Forget not allowed. Attempting to restore config {SSID={}} ..", ssid);
                restoreProfile(ssid);

                // issue server alert!
                notifier.updateValue(getToastMessage());
            } else {
                if (WiFiUtils.equalsIgnoreQuotes(managedConfig.getSsid(), availableConfig.getSsid()) && managedConfig.getNetworkId() == availableConfig.getNetworkId()
                        && !WiFiUtils.isSameConfig(managedConfig, availableConfig)) {
                    // Only a profile the controller allows to be touched is deleted first; the
                    // re-add is attempted either way.
                    if (wifiController.isAllowed(availableConfig)) {
                        LOG.debug("Deleting modified profile {SSID={}} to restore old configuration ..", availableConfig.getSsid());

                        // force is true so the removal happens even though this SSID is managed.
                        removeNetworkIfNeeded(availableConfig.getNetworkId(), availableConfig.getSsid(), true);
                    }

                    LOG.info("Modification not allowed. Attempting to restore config {SSID={}} ..", ssid);
                    restoreProfile(ssid);

                    // issue server alert!
                    notifier.updateValue(getToastMessage());
                }
            }
        }
    }

    /**
     * Clears and refills under a single lock hold, so readers never see a partly rebuilt list.
     */
    private void reloadManagedSsids() {
        final int size = wifiSettingsStore.getCount();

        synchronized (lock) {
            managedSsids.clear();

            for (int i = 0; i < size; i++) {
                addManagedProfileAt(i);
            }
        }
    }

    /**
     * Blank SSIDs are dropped and an SSID that is already present after normalizing is not added
     * again; callers must hold lock.
     */
    private void addManagedSsid(final String ssid) {
        if (ssid != null && ssid.length() > 0) {
            final String norm = StringUtils.normalize(ssid);
            if (!managedSsids.contains(norm)) {
                managedSsids.add(norm);
            }
        }
    }

    /**
     * A profile whose settings fail to load still counts as managed, using the SSID stored at that
     * position, so it is protected from removal even though it cannot be restored.
     */
    private void addManagedProfileAt(final int position) {
        try {
            final WifiSettings2 settings = wifiSettingsStore.loadNetwork(position);
            if (settings != null) {
                addManagedSsid(settings.getSsid());
            }
        } catch (final WifiConfigException e) {
            // If the network can't be loaded, its stored SSID is still added to the managed list
            LOG.error("Could not decrypt WiFi password. WiFi profiles need to be re-pushed to work correctly. Adding to managed list anyways", e);
            addManagedSsid(wifiSettingsStore.getSsid(position));
        }
    }

    private void removeNetworkIfPresent(final String ssid) {
        final WifiStateProvider stateProvider = wifiController.findNetwork(ssid);

        if (stateProvider.isWifiEnabled()) {
            wifiController.forgetNetwork(stateProvider);
        }
    }

    /**
     * Static accessors used from the anonymous receiver and timer task.
     */
    static Pipeline getTaskRunner(final BaseWifiProfilesFeature feature) {
        return feature.taskRunner;
    }

    static void restoreLastGoodFor(final BaseWifiProfilesFeature feature) {
        feature.restoreLastGoodConfig();
    }

    static Logger getLogger() {
        return LOG;
    }

    // Returns true if the network was not managed and not yet configured and was handed over for removal, false otherwise.
    private boolean removeUnlistedNetwork(final int netId, final String ssid) {
        // Negative ids are ignored, and a network already in the snapshot with the same id and
        // SSID counts as known, so only profiles added since the last restore point reach removal.
        if (isManagedSsid(ssid) || netId < 0 || isAlreadyConfigured(netId, ssid)) {
            return false;
        }

        removeNetworkIfNeeded(netId, ssid, false);
        return true;
    }

    // make a copy of all managed SSIDs
    private List<String> getManagedSsidsCopy() {
        // Returns a new list on every call, empty when nothing is managed, so callers can iterate
        // without holding the lock.
        final List<String> ssids = new LinkedList<>();
        if (hasManagedSsids()) {
            synchronized (lock) {
                for (final String ssid : managedSsids) {
                    ssids.add(ssid);
                }
            }
            return ssids;
        }

        return ssids;
    }

    /**
     * Once the shared preference exists, later calls ignore their storage argument.
     */
    protected static DisabledSsidsPreference getDisabledSsids(final ValueLookup storage) {
        if (sharedPreference == null) {
            synchronized (DisabledSsidsPreference.class) {
                if (sharedPreference == null) {
                    sharedPreference = new DisabledSsidsPreference(storage);
                }
            }
        }

        return sharedPreference;
    }

    /**
     * Find the first stored profile that can be loaded and has the given SSID.
     *
     * @param numNetworks Number of profiles in the store
     * @param ssid - SSID to look for profile with.
     * @return configured profile.
     */
    private WifiSettings2 findValidProfile(final int numNetworks, final String ssid) {

        // Positions whose settings cannot be loaded are logged and skipped, and the scan goes on;
        // SSIDs match ignoring quotes, so "Office" with quotes equals Office.
        for (int i = 0; i < numNetworks; i++) {
            try {
                final WifiSettings2 settings = wifiSettingsStore.loadNetwork(i);

                if (settings != null && settings.getSsid().length() > 0 && WiFiUtils.equalsIgnoreQuotes(ssid, settings.getSsid())) {
                    return settings;
                }
            } catch (final WifiConfigException e) {
                LOG.error("Could not decrypt WiFi password. WiFi profiles need to be re-pushed to work correctly. Skipping restore of network with incorrect credentials", e);
            }
        }

        LOG.error("No valid settings");

        return null;
    }

    /**
     * Does nothing unless the controller is enabled and Wi-Fi is on. Any existing profile with the
     * SSID is removed before the stored settings are added back, and the id returned by the add is
     * reported as the WIFI_ADD result.
     */
    private synchronized void restoreProfile(final String ssid) {
        if (wifiController.isEnabled() && wifiController.isWifiOn()) {
            final WifiSettings2 config = findConfigForSsid(ssid);

            if (WiFiUtils.hasSsid(config)) {
                // If profile matching by SSID exists in the server policies and
                // a configuration with the same SSID exists in Android OS, we
                // first delete it ..
                removeNetworkIfPresent(ssid);

                // .. then try to add it back
                final int id = wifiController.addNetwork2(config);

                if (wifiController.isEnabled()) {
                    wifiActionSender.notifyConfigResult(WifiOperation.WIFI_ADD, config.getSsid(), id);
                }
            } else {
                LOG.error("Invalid Wi-Fi settings in storage for SSID={}", ssid);
            }
        }
    }

    /**
     * With force the network is removed whatever its SSID; without it only an unmanaged SSID is
     * removed, followed by switching back to the last good config and a toast. Negative ids and a
     * disabled controller end the call at once.
     */
    private synchronized void removeNetworkIfNeeded(final int netId, final String ssid, final boolean force) {
        if (!wifiController.isEnabled() || netId < 0) {
            return;
        }

        LOG.debug("Verifying if profile {SSID={}, force={}} needs to be removed!", ssid, force);

        if (force) {
            removeNetwork(ssid);
        } else {
            if (!isManagedSsid(ssid)) {
                removeNetwork(ssid);

                LOG.info("--> Server policy restricts adding new network {SSID={}} since not in {}", ssid, managedSsids);
                restoreLastGoodConfig();

                // issue server alert!
                notifier.updateValue(getToastMessage());
            }
        }
    }

    /**
     * Acts only when a last good config exists and the controller reports it as not allowed; it
     * then sets auto-join for that id and reconnects.
     */
    private void restoreLastGoodConfig() {
        final WifiNetworkInfo lastConfig = getLastGoodConfig();

        if (lastConfig != null && !wifiController.isAllowed(lastGoodConfig)) {
            LOG.warn("Restoring last known good configuration {SSID={}, netId={}} ..", lastConfig.getSsid(), lastConfig.getNetworkId());

            wifiController.setAutoJoinById(lastConfig.getNetworkId(), false);
            wifiController.connect();
        }
    }

    /**
     * Also logs at debug level each time the list is found empty.
     */
    protected boolean hasManagedSsids() {
        synchronized (lock) {
            final boolean hasNoManagedSsids = managedSsids.isEmpty();
            if (hasNoManagedSsids) {
                LOG.debug("managedSSIDList is empty");
            }
            return !hasNoManagedSsids;
        }
    }

    /**
     * Matches the SSID either lowercased or as given against the normalized list; returns false
     * when nothing is managed.
     */
    public boolean isManagedSsid(final String ssid) {
        boolean resp = hasManagedSsids();

        if (resp && ssid != null && ssid.length() > 0) {
            synchronized (lock) {
                resp = managedSsids.contains(ssid.toLowerCase()) || managedSsids.contains(ssid);
            }
        }

        return resp;
    }

    /**
     * Takes a fresh snapshot first, then drops the SSID from the managed list when an add or
     * update failed with a negative result, logging the list only when something was removed.
     */
    protected void onSettingsChanged(final String what, final String ssid, final int result) {
        boolean resync = false;

        LOG.info("SSID {{}}, action={}, result={}", ssid, what, result);

        recalculateRestorePoint(false);

        synchronized (lock) {
            if (result < 0) {
                if ("WIFI_ADD".equals(what) || "WIFI_UPDATE".equals(what)) {
                    if (managedSsids.contains(ssid)) {
                        managedSsids.remove(ssid);
                        resync = true;
                    }
                }
            }
        }

        if (resync) {
            logManagedSsids();
        }
    }

    /**
     * Rebuilds the managed list from the store, then logs it.
     */
    void refreshManagedSsids() {
        // Make sure all the stored networks are present in the MDM managed list
        if (wifiSettingsStore != null && managedSsids != null) {
            reloadManagedSsids();
        }

        logManagedSsids();
    }

    /**
     * With a hidden active config only that network is checked, and nothing happens if no profile
     * matches it; otherwise every profile in the list is checked and unmanaged new ones are
     * removed.
     */
    protected void checkNewNetwork(final List<WifiNetworkInfo> profiles, final WifiSettingsView activeConfig) {
        // if an active config is given, only check that one ...
        if (activeConfig != null && activeConfig.isHidden()) {
            final WifiNetworkInfo current = WiFiUtils.findById(activeConfig.getSecurityType(), profiles);
            if (current != null) {
                LOG.debug("check new network and remove if needed");
                removeUnlistedNetwork(activeConfig.getSecurityType(), activeConfig.getSsid());
                return;
            }
        } else {
            // .. otherwise iterate over all available networks and remove
            if (profiles != null && !profiles.isEmpty()) {
                LOG.debug("check new network list and remove if needed");

                for (final WifiNetworkInfo config : profiles) {
                    removeUnlistedNetwork(config.getNetworkId(), config.getSsid());
                }
            }
        }
    }

    /**
     * Both lists are required; if either is null nothing is restored.
     */
    protected void restoreManagedSsids(final List<WifiNetworkInfo> managedList, final List<WifiNetworkInfo> availableList) {
        if (managedList == null || availableList == null) {
            return;
        }

        LOG.debug("Checking for restoring managed SSID list ..");
        restoreManagedProfiles(managedList, availableList);
    }

    /**
     * Values of zero or below select the defaults, e.g. (0, 6000) gives a 2000 ms delay and a 6000
     * ms period. The values take effect at the next startRestoreTimer.
     */
    protected void setRestoreTiming(final int delay, final int period) {
        restoreDelay = (delay <= 0) ? DEFAULT_RESTORE_DELAY : delay;
        restorePeriod = (period <= 0) ? DEFAULT_RESTORE_PERIOD : period;
    }

    protected Context getContext() {
        return context;
    }


    /**
     * Re-calculate restore point by updating Wi-Fi state.
     */
    protected synchronized void recalculateRestorePoint(final boolean refreshConfig) {
        LOG.debug("Calculating restore point ..");

        // The snapshot is replaced under lock so getAvailableConfigs sees either the whole old
        // list or the whole new one.
        synchronized (lock) {
            // refresh Wi-Fi profile list
            availableConfigs = wifiController.getProfiles();
        }

        // update the MDM managed list of SSIDs
        refreshManagedSsids();

        // setFeatureState passes true here; onSettingsChanged passes false and leaves
        // lastGoodConfig as it was.
        if (refreshConfig) {
            loadLastGoodConfig();
        }
    }

    /**
     * The flag makes repeated calls, and calls before any timer exists, do nothing.
     */
    protected void cancelRestoreTimer() {
        if (!timerCancelled) {
            timerCancelled = true;
            restoreTimer.cancel();
        }
    }

    protected ValueLookup getStorage() {
        return storage;
    }

    public WifiNetworkInfo getLastGoodConfig() {
        return lastGoodConfig;
    }

    /**
     * Never returns null: an empty list before the first snapshot, otherwise a read-only view of
     * the snapshot.
     */
    public List<WifiNetworkInfo> getAvailableConfigs() {
        final List<WifiNetworkInfo> configs = availableConfigs;
        if (configs == null) {
            return EMPTY_CONFIGS;
        }

        return Collections.unmodifiableList(configs);
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // Handles only the settings-changed action, reading SSID and result from the message data
        // and running onSettingsChanged on the task pipeline rather than on the delivering thread.
        if (message.hasAction("net.quaritor.mobicontrol.wifi.settings_changed")) {
            taskRunner.execute(new SimpleTask<Void, Throwable>() {
                @Override
                protected void executeInternal() {
                    onSettingsChanged(message.getAction(),
                            message.getData().getString("SSID"),
                            message.getData().getInt("result"));
                }
            });
        }
    }

    protected void registerContextReceiver(final String... actions) {
        receiverRegistry.registerForActions(wifiStateReceiver, actions);
    }

    @Override
    public void rollback() throws FeatureControlException {
        // Stops listening for Wi-Fi broadcasts before the base rollback runs.
        unregisterContextReceiver();

        super.rollback();
    }

    protected TimedValueCache getNotifier() {
        return notifier;
    }

    @Override
    protected void setFeatureState(final boolean value) throws FeatureControlException {
        // Ignored entirely while the controller is disabled, so the state and receivers stay as
        // they were. Enabling takes a restore point with the last good config and starts the
        // timer; disabling empties the managed list and cancels the timer. The receiver is then
        // registered or unregistered to match currentFeatureState.
        if (wifiController.isEnabled()) {
            featureEnabled = value;

            if (value) {
                recalculateRestorePoint(true);

                // Start the timer that restores the last known good Wi-Fi setup
                startRestoreTimer();
            } else {
                if (managedSsids != null) {
                    synchronized (lock) {
                        managedSsids.clear();
                    }
                }

                cancelRestoreTimer();
            }

            if (currentFeatureState()) {
                registerContextReceiver("android.net.wifi.supplicant.STATE_CHANGE", "android.net.wifi.WIFI_AP_STATE_CHANGED");
            } else {
                unregisterContextReceiver();
            }
        }
    }

    // Returns the stored settings for the given SSID, or null if there are none.
    protected WifiSettings2 findConfigForSsid(final String ssid) {
        // A blank SSID returns null without touching the store; otherwise the store is scanned
        // under lock.
        if (!StringUtils.isBlank(ssid)) {
            synchronized (lock) {
                return findValidProfile(wifiSettingsStore.getCount(), ssid);
            }
        }

        return null;
    }

    protected void unregisterContextReceiver() {
        receiverRegistry.unregister();
    }

    // Periodically checks the active config and restores the last good config if needed
    protected void startRestoreTimer() {
        // Each tick first runs the subclass check with no active config, then switches back to the
        // last good config if one exists, Wi-Fi is on with a valid connection and its SSID is
        // managed. Ticks while the feature is off do nothing, but the timer keeps running until
        // cancelled.
        restoreTimer = new Timer();
        timerCancelled = false;
        restoreTimer.scheduleAtFixedRate(new TimerTask() {
            private void restoreIfNeeded() {
                // Update current info
                onActiveConfigChanged(null);

                final WifiNetworkInfo lastConfig = getLastGoodConfig();
                if (lastConfig != null && wifiController.isWifiOn() && wifiController.getConnectionInfo2().isValid()) {
                    if (isManagedSsid(lastConfig.getSsid())) {
                        restoreLastGoodFor(BaseWifiProfilesFeature.this);
                    }
                }
            }

            /**
             * Will be executed in a separate thread and will update Wi-Fi states and
             * state of the managed profiles
             */
            @Override
            public void run() {
                if (currentFeatureState()) {
                    restoreIfNeeded();
                }
            }
        }, restoreDelay, restorePeriod);
    }

    /**
     * True when the snapshot has a network with this id whose SSID equals the given one exactly,
     * or when the given SSID is the placeholder; e.g. id 3 with "<unknown ssid>" matches any
     * snapshot entry with id 3.
     */
    protected boolean isAlreadyConfigured(final int networkId, final String ssid) {
        final List<WifiNetworkInfo> configuredNetworks = getAvailableConfigs();
        if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
            for (final WifiNetworkInfo nwConfig : configuredNetworks) {
                if (nwConfig.getNetworkId() == networkId) {
                    if (nwConfig.getSsid().equals(ssid) || isUnknownSsid(ssid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reflects the last value set while the controller was enabled; MinimumWifiSecurityFeature
     * overrides this.
     */
    @Override
    public Boolean currentFeatureState() {
        return featureEnabled;
    }

    /**
     * Called by the timer with null and by the broadcast receiver with the current connection
     * info; each subclass applies its policy here.
     */
    protected abstract void onActiveConfigChanged(final WifiSettingsView config);
}
