/*
 * Variant of the app-config module for the COMPANION detector group; it keeps the parser binding
 * and routes AppConfigObserver to AppRestrictionsApplier as a singleton.
 */
package appconfig;

import javax.inject.Singleton;

import app.catalog.AppRestrictionsApplier;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

@DetectorGroup(Vendor2.COMPANION)
@ModuleId("app-config")
public final class CompanionAppConfigModule extends AppConfigModule {
    @Override
    protected void bindAppConfigSink() {
        bind(AppConfigObserver.class).to(AppRestrictionsApplier.class).in(Singleton.class);
    }
}
