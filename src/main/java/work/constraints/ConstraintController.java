/*
 * Contract for WorkManager constraint checks: whether a WorkSpec uses this constraint, whether it
 * can be scheduled, and a Flow of state for given Constraints.
 */
package work.constraints;

import androidx.work.impl.model.WorkSpec;

import kotlinx.coroutines.flow.Flow;
import androidx.work.Constraints;

public interface ConstraintController {
    boolean isConstrained(WorkSpec workSpec);

    boolean canSchedule(WorkSpec workSpec);

    Flow<androidx.work.impl.constraints.ConstraintsState> observeConstraint(Constraints constraintSource);
}
