/*
 * Binds the WorkProfileBinding-qualified PayloadManager to one shared
 * WorkProfileComplianceFeature, for the organization-owned managed-profile recipe group from API
 * 30.
 */
package workprofile;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.BaseBindingsModule;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

import app.feature.PayloadManager;

@ModuleId("work-compliance")
@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
public class WorkProfileComplianceModule extends BaseBindingsModule {
  @Override
  protected void configure() {
    bind(PayloadManager.class)
        .annotatedWith(WorkProfileBinding.class)
        .to(WorkProfileComplianceFeature.class).in(Singleton.class);
    // WorkProfileComplianceSetting asks for that qualified PayloadManager, so the command
    // registered under this key drives the singleton feature.
    getApplyCommandBinder().addBinding("WorkProfileCompliance").to(WorkProfileComplianceSetting.class);
  }
}
