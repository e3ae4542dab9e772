/*
 * Two comparators over WifiSettings2, each tagged with an integer id. One orders by priority
 * number. The other orders by profile assignment time, parsed from an ISO date string into epoch
 * milliseconds. Both sort ascending, and a time that fails to parse compares as 0, the epoch.
 */
package wifi.extensions;

import app.util2.DateUtils2;
import java.text.ParseException;

import java.util.Comparator;

import wifi.WifiSettings2;

public enum WifiSettingsComparator implements Comparator<WifiSettings2>
{
    SORT_BY_PRIORITY(1)
    {
        @Override
        public int compare(final WifiSettings2 w1, final WifiSettings2 w2)
        {
            // Integer.compare avoids the overflow that subtracting two priorities could cause.
            return Integer.compare(w1.getPriority(), w2.getPriority());
        }
    },
    SORT_BY_TIMESTAMP(2)
    {
        @Override
        public int compare(final WifiSettings2 w1, final WifiSettings2 w2)
        {
            return Long.compare(convertToMillis(w1), convertToMillis(w2));
        }
    };

    private final int id;

    private WifiSettingsComparator(final int id)
    {
        this.id = id;
    }

    public final long convertToMillis(final WifiSettings2 wifiSettings)
    {
        try
        {
            // The date is parsed again on every comparison rather than cached.
            return DateUtils2.parseIsoDate(wifiSettings.getProfileAssignmentTime()).getTime();
        }
        catch (final ParseException e)
        {
            // an unparsable assignment time counts as 0
            return 0L;
        }
    }

    public final int getId()
    {
        return id;
    }

}
