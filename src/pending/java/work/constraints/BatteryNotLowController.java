/*
 * Constraint controller with id 6 that applies to work requiring charging and reports the inverse
 * of each Boolean its ConstraintTracker delivers.
 */
package work.constraints;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryNotLowController extends BaseConstraintController {

    private final int constraintId;

    public BatteryNotLowController(ConstraintTracker<Boolean> tracker) {
        super(tracker);
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        this.constraintId = 6;
    }

    @Override
    public boolean isConstrained(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        return workSpec.constraints.requiresCharging();
    }

    @Override
    protected int getConstraintId() {
        return this.constraintId;
    }

    @Override
    public boolean isValueSatisfied(Object obj) {
        // A non-Boolean value fails the cast and a null one fails on unboxing; true maps to false
        // and false to true.
        return invertValue(((Boolean) obj).booleanValue());
    }

    protected boolean invertValue(boolean z) {
        return !z;
    }
}
