/*
 * Debug-report module variant for the COPE managed-profile group on Android O or later. It keeps
 * the base collector sets but binds UploadingDebugReportManager as the singleton manager under the
 * same module id.
 */
package app.debugreport;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("debug-report")
public class ManagedProfileDebugReportModule extends DebugReportModule {

	@Override
	void bindReportService() {
		bind(DebugReportManager.class).to(UploadingDebugReportManager.class).in(Singleton.class);
	}
}
