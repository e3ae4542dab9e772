/*
 * Binds UnknownSourcesRestrictionProcessor to NoopUnknownSourcesRestrictionProcessor in singleton
 * scope, so one shared processor serves every injection point.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("unknown-sources-restriction")
public class GenericUnknownSourcesRestrictionModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(UnknownSourcesRestrictionProcessor.class)
                .to(NoopUnknownSourcesRestrictionProcessor.class).in(Singleton.class);
    }
}
