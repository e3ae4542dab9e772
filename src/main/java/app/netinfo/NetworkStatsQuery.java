package app.netinfo;

import java.util.List;

/**
 * Usage queries over a time slot given in milliseconds, per network type. Implementations throw
 * NetworkInfoException when the query cannot run; the readers shown wrap a SecurityException from
 * the retry this way.
 */
public interface NetworkStatsQuery {

    /**
     * Summary calls return one entry; the details and history calls return a list, which may be
     * empty.
     */
    NetworkStatsEntry getTaggedSummary(final int networkType, long startTimeMs, long endTimeMs)
            throws NetworkInfoException;

    List<NetworkStatsEntry> getUidDetails(final int networkType,
                                          long startTimeMs, long endTimeMs, int uid) throws NetworkInfoException;

    NetworkStatsEntry getUidSummary(final int networkType, long startTimeMs, long endTimeMs)
            throws NetworkInfoException;

    /**
     * Returns detailed list of network usage data for specified uid and tag.
     *
     * @param networkType Type of usage, e.g. ConnectivityManager.TYPE_MOBILE
     * @param startTimeMs start of the time slot
     * @param endTimeMs   end of time slot
     * @param uid         the UID
     * @param tag         the tag
     * @return a usage data list
     */
    List<NetworkStatsEntry> getUidTagDetails(final int networkType,
                                             long startTimeMs, long endTimeMs, int uid, int tag)
            throws NetworkInfoException;

    List<NetworkStatsEntry> getDeviceDetails(int networkType, long startTimeMs, long endTimeMs)
            throws NetworkInfoException;

    List<NetworkStatsEntry> getDeviceHistory(int networkType, long startTimeMs, long endTimeMs)
            throws NetworkInfoException;

    /**
     * Returns detailed list of network usage data for specified uid, tag and state.
     *
     * @param networkType Type of usage, e.g. ConnectivityManager.TYPE_MOBILE
     * @param startTimeMs start of the time slot
     * @param endTimeMs   end of time slot
     * @param uid         the UID
     * @param tag         the tag
     * @param state       the state
     * @return a usage data list
     */
    List<NetworkStatsEntry> getUidTagStateDetails(final int networkType,
                                                  long startTimeMs, long endTimeMs, int uid, int tag, int state) throws NetworkInfoException;
}
