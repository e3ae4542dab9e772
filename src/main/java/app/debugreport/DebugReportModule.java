/*
 * Guice module for the default debug-report setup. It binds DebugReportManagerImpl as the
 * singleton DebugReportManager, a core collector set under CoreReportItemsQualifier, and a
 * separate unqualified set of extra collectors. The three package-private bind methods are hooks
 * that device-specific subclasses override to swap the manager or extend the sets, and configure
 * fixes the order in which they run.
 */
package app.debugreport;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.catalog.detection.AltLogsFolder;
import app.catalog.detection.AppDataCollector;
import app.catalog.detection.AuditLogCollector;
import app.catalog.detection.DatabaseCollector;
import app.catalog.detection.FeaturesCollector;
import app.catalog.detection.KioskDataFolder;
import app.catalog.detection.LogCollector;
import app.catalog.detection.LogcatCollector;
import app.catalog.detection.LogsFolder;
import app.catalog.detection.PreferencesFileSource;
import app.catalog.detection.PropsLogCollector;
import app.catalog.detection.SharedDataFolder;
import app.catalog.detection.SystemInfoCollector;
import app.catalog.detection.TracesCollector;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.util2.PathResolver;
import app.util2.SharedPrefsLocator;

@ManagedModes
@ModuleId("debug-report")
public class DebugReportModule extends BaseBindingsModule {

	/**
	 * Subclasses override this to bind a different manager class; it still runs first in
	 * configure.
	 */
	void bindReportService() {
		bind(DebugReportManager.class).to(DebugReportManagerImpl.class).in(Singleton.class);
	}

	/**
	 * Receives the core set binder, so anything added here becomes part of every report run.
	 */
	void bindBaseReportItems(final Multibinder<LogCollector> allItems) {
		allItems.addBinding().to(LogcatCollector.class);
	}

	/**
	 * Receives the unqualified set binder; overrides should call super to keep these extras.
	 */
	void bindExtraReportItems(final Multibinder<LogCollector> allItems) {
		allItems.addBinding().to(DatabaseCollector.class);
		allItems.addBinding().to(AppDataCollector.class);
		allItems.addBinding().to(FeaturesCollector.class);
		allItems.addBinding().to(FileListCollector.class);
		allItems.addBinding().to(MediaListCollector.class);
		allItems.addBinding().to(KioskDataFolder.class);
		allItems.addBinding().to(LogsFolder.class);
		allItems.addBinding().to(SharedDataFolder.class);
		allItems.addBinding().to(TracesCollector.class);
	}

	@Override
	protected void configure() {
		bindReportService();

		// Core set: logcat from bindBaseReportItems, plus alternate logs, audit log, props,
		// preferences and system info.
		final Multibinder<LogCollector> allItems = Multibinder.newSetBinder(binder(), LogCollector.class, CoreReportItemsQualifier.class);
		bindBaseReportItems(allItems);
		allItems.addBinding().to(AltLogsFolder.class);

		allItems.addBinding().to(AuditLogCollector.class);
		allItems.addBinding().to(PropsLogCollector.class);
		allItems.addBinding().to(PreferencesFileSource.class);
		allItems.addBinding().to(SystemInfoCollector.class);

		// Extra set, injected as the plain Set<LogCollector>; it is added only in runs not limited
		// to core items.
		bindExtraReportItems(Multibinder.newSetBinder(binder(), LogCollector.class));

		bind(PathResolver.class).to(SharedPrefsLocator.class);
	}
}
