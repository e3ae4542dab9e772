package enrollment8;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.enrollment.specificid.EnrollmentSpecificIdHandler;
import app.enrollment.specificid.NoOpEnrollmentSpecificIdHandler;
import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * The enrolment-specific id handler (written from its subclass, EnrollmentSpecificIdModule, which
 * serves Android 12+ work profiles under the same id): every other device gets the handler that does
 * nothing.
 */
@ManagedModes
@ModuleId("restful-enrollment-enrollment-specific-id")
public class SpecificIdModule extends AbstractModule {
    @Override
    protected void configure() {
        bindSpecificIdProvider();
    }

    public void bindSpecificIdProvider() {
        bind(EnrollmentSpecificIdHandler.class).to(NoOpEnrollmentSpecificIdHandler.class).in(Singleton.class);
    }
}
