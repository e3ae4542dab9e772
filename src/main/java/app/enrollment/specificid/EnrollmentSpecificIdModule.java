/*
 * Guice module that binds EnrollmentSpecificIdHandler to one shared EnrollmentSpecificIdManager.
 * Its annotations tie it to the managed profile recipe, a minimum version of 31 and the Google
 * vendor detector, under its module id.
 */
package app.enrollment.specificid;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import enrollment8.SpecificIdModule;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE})
@VersionRange(
   min = 31
)
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("restful-enrollment-enrollment-specific-id")
public final class EnrollmentSpecificIdModule extends SpecificIdModule {
   @Override
   public void bindSpecificIdProvider() {
      this.bind(EnrollmentSpecificIdHandler.class).to(EnrollmentSpecificIdManager.class).in(Singleton.class);
   }
}
