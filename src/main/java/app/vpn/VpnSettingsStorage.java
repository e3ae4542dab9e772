/*
 * Reads and writes the VPN section of settings storage: the account count, the applied flag, and
 * indexed DNS server and domain entries. Profiles themselves are loaded per index through the
 * profile loader, which has its ConfigException wrapped as VpnSettingsException. findProfileIndex
 * walks the indices from 0 up to the account count. hasPending reports work only when the applied
 * flag is stored as false and at least one account exists.
 */
package app.vpn;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.vpn.config.ConfigException;
import app.vpn.config.VpnProfileLoader;

public class VpnSettingsStorage extends SectionPayload {
    private static final Logger LOG = LoggerFactory.getLogger(VpnSettingsStorage.class);

    private static final SettingsKey ACCOUNT_COUNT = SettingsKey.of("VPN", "AccountCount");
    private static final SettingsKey APPLIED = SettingsKey.of("VPN", "Applied");
    private static final SettingsKey DNS_SERVERS = SettingsKey.of("VPN", "DnsServers");
    private static final SettingsKey DNS_DOMAINS = SettingsKey.of("VPN", "DnsDomains");

    private final VpnProfileLoader profileLoader;

    @Inject
    public VpnSettingsStorage(final SettingsStorage storage,
                              final VpnProfileLoader profileLoader) {
        super("VPN", storage);
        this.profileLoader = profileLoader;
    }

    public void setApplied(boolean applied) {
        // The flag is written only when the VPN section already has entries. Otherwise only a
        // warning is logged and nothing is stored.
        if (storage.getSection("VPN").size() > 0) {
            storage.setValue(APPLIED, StorageValue.fromBoolean(!applied));
        } else {
            LOG.warn(">>> VPN section not populated!");
        }
    }

    /**
     * Each index maps to its own key derived from the base DNS domain key.
     */
    public void setDnsDomain(final int index, final String dnsDomain) {
        storage.setValue(DNS_DOMAINS.withIndex(index), StorageValue.fromString(dnsDomain));
    }

    /**
     * Each index maps to its own key derived from the base DNS server key.
     */
    public void setDnsServer(final int index, final String dnsServer) {
        storage.setValue(DNS_SERVERS.withIndex(index), StorageValue.fromString(dnsServer));
    }

    /**
     * Returns the first matching index. An entry that cannot be read is logged and skipped, so a
     * later index can still match. Example: with a count of 3 and index 1 failing to load, a name
     * stored at index 2 is still found. A count of 0 gives absent.
     */
    public Optional<Integer> findProfileIndex(final String profileName) {
        int total = getAccountCount();
        Optional<Integer> resultIndex = Optional.<Integer>absent();

        for (int i = 0; i < total; i++) {
            try {
                if (profileName.equals(getSettings(i).getName())) {
                    resultIndex = Optional.of(i);
                    break;
                }
            } catch (final VpnSettingsException e) {
                LOG.error("[findProfileIndex] Failed to read VPN profile at index {} from storage", i, e);
            }
        }
        return resultIndex;
    }

    public int getAccountCount() {
        // An absent count reads as 0, so the loops over accounts do nothing.
        return storage.getValue(ACCOUNT_COUNT).asInteger().or(0);
    }

    boolean hasPending() {
        // A missing applied flag defaults to true, so when no flag is stored nothing counts as
        // pending.
        boolean hasPending = !storage.getValue(APPLIED).asBoolean().or(true) && getAccountCount() > 0;
        LOG.debug("- hasPending={}", hasPending);
        return hasPending;
    }

    public VpnProfile getSettings(final int index) throws VpnSettingsException {
        try {
            return profileLoader.load(index);
        } catch (final ConfigException e) {
            throw new VpnSettingsException("Failed to read settings at " + index + " index", e);
        }
    }

    public Optional<String> getDnsDomain(final int index) {
        return storage.getValue(DNS_DOMAINS.withIndex(index)).asString();
    }

    public Optional<String> getDnsServer(final int index) {
        return storage.getValue(DNS_SERVERS.withIndex(index)).asString();
    }

    public String getProfileName(final int index) {
        return profileLoader.readProfileName(index);
    }
}
