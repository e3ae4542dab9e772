package wifi;

import java.util.List;

/**
 * Unlike SsidBlacklist, addSsids reports no result here; isBlacklistEnabled tells whether the
 * platform supports it.
 */
public interface SsidBlacklistManager {
    /**
     * Adds given list of SSIDs to the blacklist.
     *
     * @param ssidList SSID names.
     */
    void addSsids(List<String> ssidList);

    /**
     * Checks if blacklist is supported by the platform.
     *
     * @return true if blacklist is supported, false otherwise.
     */
    boolean isBlacklistEnabled();

    /**
     * Removes all existing entries in the blacklist.
     *
     * @return true if the whole blacklist was cleared up successfully.
     */
    boolean clear();
}
