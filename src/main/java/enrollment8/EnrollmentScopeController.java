package enrollment8;

import com.google.inject.Singleton;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the restful enrolment flow is under way: the launcher enters it when the flow starts, the
 * screens leave it when enrolment ends or is abandoned, and the authentication redirect is only
 * taken while it is entered.
 */
@Singleton
public class EnrollmentScopeController {
    private final AtomicBoolean inScope = new AtomicBoolean(false);

    public void enter() {
        inScope.set(true);
    }

    public void exit() {
        inScope.set(false);
    }

    public boolean isInScope() {
        return inScope.get();
    }
}
