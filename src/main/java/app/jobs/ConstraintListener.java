/*
 * Callback contract that receives a work spec together with its latest constraint state.
 */
package app.jobs;

import androidx.work.impl.model.WorkSpec;

public interface ConstraintListener {

    void onStateChanged(WorkSpec workSpec, ConstraintState state);
}
