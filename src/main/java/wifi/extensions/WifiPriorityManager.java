/*
 * Steers Wi-Fi toward the best-ranked managed network that the controller lists. loadPrioritySsids
 * rebuilds a priority queue from stored settings whose SSID the controller lists and whose
 * priority is above zero. The queue head becomes the preferred SSID in the shared
 * PreferredSsidState. When onNetworkConnected sees roaming and a non-empty preferred SSID,
 * checkConnectedSsid compares that SSID with the connected name. On a match it marks the preferred
 * SSID connected; otherwise it disconnects and enables auto-join for the next queued entry.
 * forceConnect reloads the queue and reruns that check when Wi-Fi is on and either a managed SSID
 * is available or the preferred one had been connected.
 */
package wifi.extensions;

import com.google.inject.Inject;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.ConnectivityState;

import wifi.WifiInfo2;
import wifi.WifiController;
import wifi.WifiSettings2;
import wifi.WifiSettingsStore;

public final class WifiPriorityManager
{
    private static final Logger LOG = LoggerFactory.getLogger(WifiPriorityManager.class);
    /**
     * Both comparators sort ascending, so the head is the lowest priority number, then the
     * earliest assignment time. connectToNextPriority consumes entries with poll, so each is tried
     * once per load.
     */
    private final PriorityBlockingQueue<WifiSettings2> prioritySsidQueue;
    private final WifiController wifiManager;
    private final WifiSettingsStore settingsStorage;
    private final ConnectivityState networkInfo;

    @Inject
    public WifiPriorityManager(
            WifiController sotiWifiManager,
            WifiSettingsStore settingsStorage,
            ConnectivityState networkInfo)
    {
        this.wifiManager = sotiWifiManager;
        this.settingsStorage = settingsStorage;
        this.networkInfo = networkInfo;
        // ordered by priority first, then by assignment time
        this.prioritySsidQueue = new PriorityBlockingQueue<>(10, WifiSettingsComparator.SORT_BY_PRIORITY.thenComparing(WifiSettingsComparator.SORT_BY_TIMESTAMP));
    }

    private void connectToNextPriority()
    {
        if (!prioritySsidQueue.isEmpty())
        {
            // The current network is dropped before auto-join is enabled for the polled SSID.
            wifiManager.disconnect();
            final WifiSettings2 wifiSettings = prioritySsidQueue.poll();

            LOG.debug("Attempting to connect to next priority SSID: [{}]", wifiSettings != null ? wifiSettings.getSsid() : null);

            // Example: with A (priority 1) and B (priority 2) queued, the first mismatch polls A,
            // the next polls B, and a third finds the queue empty and only logs.
            connectToSsid(wifiSettings != null ? wifiSettings.getSsid() : null);
        }
        else
        {
            LOG.debug("No higher-priority SSIDs available for connection");
        }
    }

    private void loadPrioritySsids()
    {
        // Cleared first, so entries from an earlier load that are no longer listed or no longer
        // prioritised are dropped.
        prioritySsidQueue.clear();
        final Iterable<WifiInfo2> configuredNetworks = wifiManager.getNetworks();
        final Collection<String> networkNames = new ArrayList<>();
        for (final WifiInfo2 network : configuredNetworks)
        {
            networkNames.add(network.getName());
        }
        // The LinkedHashSet drops duplicate names and keeps the listing order for the log line;
        // after that it is used only for membership tests.
        final Set<String> availableSsids = new LinkedHashSet<>(networkNames);

        LOG.debug("Available SSIDs: {}", String.join(", ", availableSsids));

        final Iterable<String> ssidList = settingsStorage.getSsidList();
        final List<String> managedSsids = new ArrayList<>();
        for (final String ssid : ssidList)
        {
            // Matching here uses the raw strings; formatSsid is applied only to the settings
            // lookup below.
            if (availableSsids.contains(ssid))
            {
                managedSsids.add(ssid);
            }
        }

        for (final String ssid : managedSsids)
        {
            final WifiSettings2 wifiSettings = settingsStorage.findNetworkBySsid(StringUtils.formatSsid(ssid));
            // A priority of zero or less keeps a network out of the queue. This step assumes
            // findNetworkBySsid returns settings for every kept SSID.
            if (wifiSettings.getPriority() > 0)
            {
                prioritySsidQueue.offer(wifiSettings);
                LOG.debug("Enqueue : ssid [{}] | priority [{}] | assignment time [{}]",
                            wifiSettings.getSsid(), wifiSettings.getPriority(), wifiSettings.getProfileAssignmentTime());
            }
        }
    }

    private void connectToSsid(final String preferredSsid)
    {
        if (preferredSsid != null)
        {
            wifiManager.setAutoJoin(preferredSsid, true);
            // The new preferred SSID starts as not connected, so a later checkConnectedSsid must
            // see it connected before the flag turns true.
            PreferredSsidState.instance.setPreferredSsid(preferredSsid);
            PreferredSsidState.instance.setPreferredConnected(false);
        }
    }

    private void checkConnectedSsid()
    {
        // formatSsid is applied to the connected name for the equals test, so the preferred value
        // must be in the same format to count as a match.
        final String connectedSsid = StringUtils.formatSsid(networkInfo.getNetworkName());

        LOG.debug("Preferred SSID: [{}] | Connected SSID: [{}]",
                PreferredSsidState.instance.getPreferredSsid(),
                connectedSsid);

        if (PreferredSsidState.instance.getPreferredSsid().equals(connectedSsid))
        {
            LOG.debug("Connected to preferred SSID, no action needed");
            PreferredSsidState.instance.setPreferredConnected(true);
        }
        else
        {
            LOG.debug("Unexpected SSID connected, attempting to switch");
            connectToNextPriority();
        }
    }

    private void updatePreferredSsid()
    {
        // peek leaves the head in place, so the preferred SSID is also the first entry
        // connectToNextPriority would poll; an empty queue keeps the previous preferred SSID.
        final WifiSettings2 nextAvailableSsid = prioritySsidQueue.peek();

        if (nextAvailableSsid != null)
        {
            PreferredSsidState.instance.setPreferredSsid(nextAvailableSsid.getSsid());
        }
    }

    /**
     * With false nothing changes. With true the queue is rebuilt, its head becomes preferred, and
     * the connected flag is cleared.
     */
    public void refreshPriorities(final boolean loadPriorityList)
    {
        if (loadPriorityList)
        {
            loadPrioritySsids();
            updatePreferredSsid();
            PreferredSsidState.instance.setPreferredConnected(false);
        }
    }

    /**
     * Synchronized together with forceConnect, but refreshPriorities is public and unsynchronized,
     * so direct calls to it are not serialized with these two.
     */
    public synchronized void onNetworkConnected(final boolean loadPriorityList)
    {
        refreshPriorities(loadPriorityList);
        // The SSID check runs only when ConnectivityState reports roaming; otherwise this method
        // does no more than the optional refresh.
        if (networkInfo.isRoaming())
        {
            LOG.debug("Handling Wi-Fi network connection");
            // An empty preferred SSID, for example after reset with no queued entry since, stops
            // here without any switch.
            if (PreferredSsidState.instance.getPreferredSsid().length() == 0)
            {
                LOG.debug("Preferred SSID is empty");
                return;
            }
            else
            {
                checkConnectedSsid();
            }
        }
    }

    public PriorityBlockingQueue<WifiSettings2> getPriorityQueue()
    {
        return prioritySsidQueue;
    }

    public synchronized void forceConnect(final boolean managedSsidAvailable)
    {
        LOG.debug("try force connect : {} | was previously connected {}",
                managedSsidAvailable,
                PreferredSsidState.instance.isPreferredConnected());

        // Wi-Fi being off overrides everything else; otherwise a retry needs a managed SSID or a
        // preferred connection confirmed earlier.
        if (!wifiManager.isWifiOn())
        {
            LOG.debug("Wi-Fi is disabled, skipping retry.");
        }
        else if (managedSsidAvailable || PreferredSsidState.instance.isPreferredConnected())
        {
            // Reloads once here and passes false, so onNetworkConnected does not reload again. The
            // nested call works because Java monitors are reentrant.
            refreshPriorities(true);
            onNetworkConnected(false);
        }
        else
        {
            LOG.debug("Device was connected to a non-acme managed SSID.");
        }
    }
}
