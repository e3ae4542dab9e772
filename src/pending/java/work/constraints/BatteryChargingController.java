/*
 * Constraint controller with id 5 that applies to work requiring battery-not-low and maps each
 * Boolean from its ConstraintTracker to the opposite value.
 */
package work.constraints;

import androidx.work.impl.model.WorkSpec;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryChargingController extends BaseConstraintController {

    private final int constraintId;

    public BatteryChargingController(androidx.work.impl.constraints.trackers.ConstraintTracker<Boolean> tracker) {
        super(tracker);
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        this.constraintId = 5;
    }

    @Override
    public boolean isConstrained(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    protected int getConstraintId() {
        return this.constraintId;
    }

    @Override
    public boolean isValueSatisfied(Object obj) {
        // The untyped tracker value is cast to Boolean, so true yields false, false yields true,
        // and a null value fails on unboxing.
        return invertValue(((Boolean) obj).booleanValue());
    }

    protected boolean invertValue(boolean z) {
        return !z;
    }
}
