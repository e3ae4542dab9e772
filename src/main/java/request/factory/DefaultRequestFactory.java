/*
 * Creates a plain UidUsageReport on each call, built from the fixed value 100 and the capacity
 * provider. The usage collector is set as its sender before the report is returned.
 */
package request.factory;

import app.netinfo.NetworkCapacityProvider;

import com.google.inject.Inject;

import data.usage.UsageMapCollector;

import net.elrora.UidUsageReport;

public class DefaultRequestFactory implements RequestFactory {
    private final UsageMapCollector settingsProvider;
    private final NetworkCapacityProvider deviceInfoProvider;

    @Inject
    public DefaultRequestFactory(final UsageMapCollector settingsProvider,
                                 final NetworkCapacityProvider deviceInfoProvider) {
        this.settingsProvider = settingsProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public UidUsageReport create() {
        final UidUsageReport uidUsageReport = new UidUsageReport(100, deviceInfoProvider);
        uidUsageReport.setSender(settingsProvider);
        return uidUsageReport;
    }
}
