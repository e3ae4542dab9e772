/*
 * Guice module, annotated with a minimum of Android O, that binds CellularIdProvider2 to
 * ImeiProvider without a scope, so each injection builds a new ImeiProvider.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * Binds cellular ID provider to IMEI retrieval.
 */
@ManagedModes
@ModuleId("cellular-id")
@VersionRange(min = Build.VERSION_CODES.O)
public class CellularIdModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(CellularIdProvider2.class).to(ImeiProvider.class);
    }
}
