/*
 * Finds a saved Wi-Fi configuration by SSID, treating quoted and unquoted SSIDs as equal.
 * findBySsid adds quotes to the input with quoteSsid, then compares each entry with ssidsEqual,
 * which strips one quote from each end of both sides.
 */
package wifi.proxy;

import android.net.wifi.WifiConfiguration;

import java.util.List;
import java.util.regex.Pattern;

public final class WifiConfigUtils
{
    /**
     * Matches one quote at the very start or the very end, so only the outer quotes go; inner
     * quotes are kept.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("^\"|\"$");

    private WifiConfigUtils()
    {
    }

    /**
     * Two nulls count as equal and one null never matches. Example: "\"Home\"" and "Home" both
     * become Home and match.
     */
    private static boolean ssidsEqual(String ssid1, String ssid2)
    {
        boolean equal;
        if (ssid1 != null && ssid2 != null)
        {
            String unquoted1 = QUOTE_PATTERN.matcher(ssid1).replaceAll("");
            String unquoted2 = QUOTE_PATTERN.matcher(ssid2).replaceAll("");
            equal = unquoted1.equals(unquoted2);
        }
        else
        {
            equal = ssid1 == null && ssid2 == null;
        }

        return equal;
    }

    /**
     * Adds quotes unless the string already starts and ends with one. Example: Home becomes
     * "\"Home\"", and "\"Home\"" is returned unchanged.
     */
    private static String quoteSsid(String ssid)
    {
        if (ssid == null || ssid.isEmpty())
        {
            return "";
        }

        int lastIndex = ssid.length() - 1;
        return ssid.charAt(0) != '\"' || ssid.charAt(lastIndex) != '\"' ? "\"" + ssid + "\"" : ssid;
    }

    /**
     * Returns the first entry whose SSID matches, or null when the list is null or nothing
     * matches.
     */
    public static WifiConfiguration findBySsid(String ssid, List<WifiConfiguration> configuredNetworks)
    {
        String ssidQuoted = quoteSsid(ssid);
        if (configuredNetworks != null && ssid.length() > 0)
        {
            for (WifiConfiguration config : configuredNetworks)
            {
                if (ssidsEqual(config.SSID, ssidQuoted))
                {
                    return config;
                }
            }
        }

        return null;
    }
}
