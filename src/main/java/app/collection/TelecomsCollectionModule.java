/*
 * Guice module that keeps most of the base collection bindings but swaps the data usage
 * controller, aggregator, stats provider, map collector and request factory for their usage-stats
 * and configured implementations, all as singletons.
 */
package app.collection;

import com.google.inject.Singleton;

import app.datausage.DataUsageController;
import app.datausage.UsageStatsDataUsageMonitor;
import app.modules.ModuleId;
import data.usage.NetworkStatsReader;
import data.usage.RemovedAppsUsageCalculator;
import data.usage.TemUsageSerializer;
import data.usage.UsageAggregator;
import data.usage.UsageMapCollector;
import data.usage.UsageStatsProvider;
import request.factory.ConfiguredRequestFactory;
import request.factory.RequestFactory;

@ModuleId("telecoms_data")
public class TelecomsCollectionModule extends CollectionModuleBase {
	@Override
	protected void bindDataUsageController() {
		bind(DataUsageController.class).to(UsageStatsDataUsageMonitor.class).in(Singleton.class);
	}

	/**
	 * The empty body suppresses the base module's UsageCounters binding instead of replacing it.
	 */
	@Override
	protected void bindUsageCounters() {
		// Delta usage counters are not bound in this module.
	}

	@Override
	protected void bindUsageAggregator() {
		bind(UsageAggregator.class).to(RemovedAppsUsageCalculator.class).in(Singleton.class);
	}

	@Override
	protected void bindUsageStatsProvider() {
		bind(UsageStatsProvider.class).to(TemUsageSerializer.class).in(Singleton.class);
	}

	@Override
	protected void bindUsageMapCollector() {
		bind(UsageMapCollector.class).to(NetworkStatsReader.class).in(Singleton.class);
	}

	@Override
	protected void bindRequestFactory() {
		bind(RequestFactory.class).to(ConfiguredRequestFactory.class).in(Singleton.class);
	}
}
