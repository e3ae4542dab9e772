/*
 * Pending-action dialog fragment whose action hands off to the injected provisioner's
 * runPendingAction.
 */
package afw.provisioning;

import android.os.Bundle;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;
import net.quaritor.mobicontrol.InjectorAccess;

public class PendingActionActivity2 extends PendingActionFragment {

    @Inject
    private AccountProvisioner provisioner;

    @Override
    protected void executePendingAction() {
        provisioner.runPendingAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are injected only after super.onCreate, so provisioner is null until this line
        // runs.
        InjectorAccess.getInjector().injectMembers(this);
    }
}
