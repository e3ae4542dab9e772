/*
 * Guice module that registers ApiServiceFeature as the singleton apply handler for "apiservice"
 * and binds ApiServiceToggler as a singleton.
 */
package allowedapps;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("apiservice")
public class ApiServiceModule extends BaseBindingsModule {
	@Override
	protected void configure() {
		getApplyCommandBinder().addBinding(ApiServiceFeature.featureName).to(ApiServiceFeature.class).in(Singleton.class);
		bind(ApiServiceToggler.class).in(Singleton.class);
	}

}
