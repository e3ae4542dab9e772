package work.constraints;

import androidx.work.impl.model.WorkSpec;

import kotlinx.coroutines.flow.Flow;

/**
 * Implementations decide per WorkSpec whether they apply and whether scheduling may go ahead, and
 * expose the tracked state as a Flow.
 */
public interface ConstraintController {
    boolean isConstrained(WorkSpec workSpec);

    boolean canSchedule(WorkSpec workSpec);

    Flow<g5.b_2> observeConstraint(a5.d_2 constraintSource);
}
