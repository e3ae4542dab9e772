package app.platform;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ServiceMarker;

/**
 * The agent's platform codes (written): where device.snapshot.SnapshotModule is chosen instead of
 * SnapshotModule2 (whose codes these are), nothing of the first commit's tree binds them, and the
 * enrolment's DSE client (app.dse.DseEnrollmentService) needs the OS subtype. Chosen in the same
 * cases as SnapshotModule: it carries the same annotations.
 */
@ManagedModes
@ServiceMarker
@ModuleId("platform-codes")
public class PlatformCodesModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Integer.class).annotatedWith(OsType.class).toInstance(600);
        bind(Integer.class).annotatedWith(OsSubType.class).toInstance(85);
    }
}
