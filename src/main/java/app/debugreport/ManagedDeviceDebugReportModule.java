/*
 * Debug-report module variant for the COPE managed-device group on Android O or later with Google
 * vendor detection, under the same module id. It binds MessageBusDebugReportManager as the
 * singleton manager and adds CopeDebugReportCollector to the extra set after the base extras.
 */
package app.debugreport;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.catalog.detection.CopeDebugReportCollector;
import app.catalog.detection.LogCollector;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("debug-report")
public class ManagedDeviceDebugReportModule extends DebugReportModule {
	@Override
	void bindReportService() {
		bind(DebugReportManager.class).to(MessageBusDebugReportManager.class).in(Singleton.class);
	}

	@Override
	void bindExtraReportItems(final Multibinder<LogCollector> allItems) {
		super.bindExtraReportItems(allItems);
		allItems.addBinding().to(CopeDebugReportCollector.class);
	}
}
