/*
 * Groups every id the resolver reports as installed under PERSONAL_APPS_LABEL. The base mapper
 * then sums their traffic into one entry, and other ids keep their app names.
 */
package appusage;

import com.google.inject.Inject;

import data.usage.UidNameResolver;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SystemAwareAppUsageMapper extends AppUsageMapper {

    /**
     * Label under which the usage of personal apps is reported.
     */
    public static final String PERSONAL_APPS_LABEL = "Personal Apps and System";

    /**
     * Refilled at the start of each collectUsage call and read by labelFor during that call.
     */
    private final Set<Integer> personalAppIds = new HashSet<>();

    @Inject
    public SystemAwareAppUsageMapper(UidNameResolver uidNameResolver) {
        super(uidNameResolver);
    }

    private void loadPersonalAppIds() {
        personalAppIds.clear();
        personalAppIds.addAll(usageSource.getInstalledUids());
    }

    @Override
    protected String labelFor(Integer appId) {
        return personalAppIds.contains(appId) ? PERSONAL_APPS_LABEL : usageSource.getAppName(appId);
    }

    @Override
    public Map<String, TrafficStats2> collectUsage(UsageCollector netStats) {
        // Reloading first makes labelFor check the resolver's current installed ids rather than
        // those from an earlier call.
        loadPersonalAppIds();
        return super.collectUsage(netStats);
    }
}
