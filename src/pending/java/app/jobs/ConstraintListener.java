package app.jobs;

import k5.w;

public interface ConstraintListener {

    /**
     * Receives the work spec whose constraints changed, together with its new state.
     */
    void onStateChanged(w workSpec, ConstraintState state);
}
