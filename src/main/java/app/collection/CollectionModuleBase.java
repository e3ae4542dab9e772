/*
 * Guice module that fills in each binding hook of the data usage module base, mapping every usage
 * interface to one concrete implementation in singleton scope. Subclasses override single hooks to
 * swap an implementation and keep the rest; the telecoms module, for example, replaces the
 * controller, aggregator, stats provider, map collector and request factory.
 */
package app.collection;

import com.google.inject.Singleton;

import app.datausage.ActiveNetworkState;
import app.datausage.DataUsageController;
import app.datausage.NetworkStateChecker;
import app.datausage.SnapshotDataUsageMonitor;
import app.datausage.UsageBaselineStore;
import app.inject.DataUsageModuleBase;
import appusage.AppUsageMapper;
import data.usage.DeltaUsageSource;
import data.usage.DerivedTotalAggregator;
import data.usage.MapRecordMerger;
import data.usage.NetworkChangeMonitor;
import data.usage.UsageAggregator;
import data.usage.UsageCounters;
import data.usage.UsageListener;
import data.usage.UsageMapCollector;
import data.usage.UsageMapFiller;
import data.usage.UsageStatsProvider;
import request.factory.DefaultRequestFactory;
import request.factory.RequestFactory;

public abstract class CollectionModuleBase extends DataUsageModuleBase {
	@Override
	protected void bindUsageListener() {
		bind(UsageListener.class).to(NetworkChangeMonitor.class).in(Singleton.class);
	}

	@Override
	protected void bindAppUsageMapper() {
		// Untargeted binding: AppUsageMapper is its own implementation, held as one shared
		// instance.
		bind(AppUsageMapper.class).in(Singleton.class);
	}

	@Override
	protected void bindDataUsageController() {
		bind(DataUsageController.class).to(SnapshotDataUsageMonitor.class).in(Singleton.class);
	}

	@Override
	protected void bindUsageCounters() {
		bind(UsageCounters.class).to(DeltaUsageSource.class).in(Singleton.class);
	}

	@Override
	protected void bindUsageAggregator() {
		bind(UsageAggregator.class).to(MapRecordMerger.class).in(Singleton.class);
	}

	@Override
	protected void bindUsageStatsProvider() {
		bind(UsageStatsProvider.class).to(DerivedTotalAggregator.class).in(Singleton.class);
	}

	@Override
	protected void bindNetworkStateChecker() {
		bind(NetworkStateChecker.class).to(ActiveNetworkState.class).in(Singleton.class);
	}

	@Override
	protected void bindUsageMapCollector() {
		bind(UsageMapCollector.class).to(UsageMapFiller.class).in(Singleton.class);
	}

	@Override
	protected void bindRequestFactory() {
		bind(RequestFactory.class).to(DefaultRequestFactory.class).in(Singleton.class);
	}

	@Override
	protected void bindUsageBaselineStore() {
		// Like the mapper above, the baseline store is bound to its own class, so every injection
		// point shares a single instance.
		bind(UsageBaselineStore.class).in(Singleton.class);
	}
}
