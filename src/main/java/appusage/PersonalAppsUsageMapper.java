/*
 * Extends the base per-label usage map with one derived entry. The derived value is the total of
 * the entry labelled "net.quaritor.generic.datacollection" minus the sum of every other entry. It
 * is stored under PERSONAL_APPS_LABEL only when it is positive.
 */
package appusage;

import android.annotation.SuppressLint;

import com.google.inject.Inject;

import app.datausage.DataUsageConstants;

import data.usage.UidNameResolver;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalAppsUsageMapper extends AppUsageMapper {

    /**
     * Label under which the usage of personal apps is reported.
     */
    public static final String PERSONAL_APPS_LABEL = "Personal Apps and System";
    private static final Logger LOGGER = LoggerFactory.getLogger(PersonalAppsUsageMapper.class);

    @Inject
    public PersonalAppsUsageMapper(UidNameResolver uidNameResolver) {
        super(uidNameResolver);
    }

    @SuppressLint("VisibleForTests")
    @Override
    public Map<String, TrafficStats2> collectUsage(UsageCollector netStats) {
        Map<String, TrafficStats2> result = super.collectUsage(netStats);
        if (!result.isEmpty()) {
            // All apps total usage
            TrafficStats2 fullUsage = DataUsageConstants.EMPTY_USAGE;
            for (Map.Entry<String, TrafficStats2> entry : result.entrySet()) {
                if (!"net.quaritor.generic.datacollection".equals(entry.getKey())) {
                    fullUsage = fullUsage.plus(entry.getValue());
                }
            }

            // Example: that entry totals 1000 bytes and the other labels total 600, so 400 is
            // reported as personal usage.
            TrafficStats2 personalUsage = result.get("net.quaritor.generic.datacollection").minus(fullUsage);

            long personalBytes = personalUsage.getTotalBytes();
            if (personalBytes > 0) {
                result.put(PERSONAL_APPS_LABEL, personalUsage);
                LOGGER.debug("Personal apps usage: [{}][{}]", personalUsage.getRxBytes(), personalUsage.getTxBytes());
            } else if (personalBytes < 0) {
                LOGGER.warn("Personal apps usage is negative: [{}][{}]", personalUsage.getRxBytes(), personalUsage.getTxBytes());
            } // else usage is zero, no need to track

        } // else don't collect anything

        return result;
    }
}
