/*
 * Guice-style module that binds AppRestrictionsConfig as a singleton, so every injection point
 * shares one instance.
 */
package app.companion2;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.COMPANION)
@ModuleId("companion-configuration")
public final class CompanionModule extends ActionLaunchModule {

	@Override
	protected void configure() {
		bind(AppRestrictionsConfig.class).in(Singleton.class);
	}
}
