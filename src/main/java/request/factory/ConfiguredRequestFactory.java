/*
 * Creates a SystemUsageReport on each create() call. It passes the value of getMnc() from
 * TelephonyInfo together with the injected usage collector and capacity provider.
 */
package request.factory;

import app.agent2.TelephonyInfo;
import app.netinfo.NetworkCapacityProvider;

import com.google.inject.Inject;

import data.usage.UsageMapCollector;

import net.elrora.SystemUsageReport;
import net.elrora.UidUsageReport;

public class ConfiguredRequestFactory implements RequestFactory {
    private final TelephonyInfo sessionProvider;
    private final UsageMapCollector settingsProvider;
    private final NetworkCapacityProvider deviceInfoProvider;

    @Inject
    public ConfiguredRequestFactory(final TelephonyInfo sessionProvider,
                                    final UsageMapCollector settingsProvider,
                                    final NetworkCapacityProvider deviceInfoProvider) {
        this.sessionProvider = sessionProvider;
        this.settingsProvider = settingsProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public UidUsageReport create() {
        // A new report is built on every call, so getMnc() is read again each time rather than
        // fixed when the factory is injected.
        return new SystemUsageReport(sessionProvider.getMnc(), settingsProvider, deviceInfoProvider);
    }
}
