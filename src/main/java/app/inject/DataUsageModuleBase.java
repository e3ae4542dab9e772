package app.inject;

import com.google.inject.AbstractModule;

/**
 * Base of the data usage modules: configure binds each part of the data usage chain through its
 * own hook, and a module overrides a hook to swap that one implementation (or to leave it unbound).
 */
public abstract class DataUsageModuleBase extends AbstractModule {

    @Override
    protected void configure() {
        bindUsageListener();
        bindAppUsageMapper();
        bindDataUsageController();
        bindUsageCounters();
        bindUsageAggregator();
        bindUsageStatsProvider();
        bindNetworkStateChecker();
        bindUsageMapCollector();
        bindRequestFactory();
        bindUsageBaselineStore();
    }

    protected abstract void bindUsageListener();

    protected abstract void bindAppUsageMapper();

    protected abstract void bindDataUsageController();

    protected abstract void bindUsageCounters();

    protected abstract void bindUsageAggregator();

    protected abstract void bindUsageStatsProvider();

    protected abstract void bindNetworkStateChecker();

    protected abstract void bindUsageMapCollector();

    protected abstract void bindRequestFactory();

    protected abstract void bindUsageBaselineStore();
}
