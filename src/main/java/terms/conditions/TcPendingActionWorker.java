/*
 * Fragment run when the user acts on the TC pending action. It opens the terms flow by passing
 * true to applyDecision.
 */
package terms.conditions;

import android.os.Bundle;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;

import net.quaritor.mobicontrol.InjectorAccess;

public class TcPendingActionWorker extends PendingActionFragment {

    @Inject
    private TcAgentService service;

    @Override
    protected void executePendingAction() {
        service.applyDecision(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field injection happens after super.onCreate, so service stays null until then.
        InjectorAccess.getInjector().injectMembers(this);
    }
}
