package wifi;

import java.util.List;

/**
 * SsidBlacklistCommand treats an UnsupportedOperationException from either method as a false
 * result.
 */
public interface SsidBlacklist {
    /**
     * Adds given list of SSIDs to the blacklist.
     *
     * @param ssidNames SSID names.
     * @return true if the list was added successfully.
     */
    boolean addSsids(List<String> ssidNames);

    /**
     * Removes all existing entries in the blacklist.
     *
     * @return true if the whole blacklist was cleared up successfully.
     */
    boolean clear();
}
