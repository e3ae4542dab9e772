/*
 * Pending-action fragment that retries certificate installation. Its dependencies are injected in
 * onCreate. The action then runs on the executor: it requests a keystore unlock if storage is not
 * usable and otherwise drains the pending certificate queue through installFirst.
 */
package certificate;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import app.dialog2.PendingActionFragment;
import app.keystore.CredentialStorage;
import net.quaritor.mobicontrol.InjectorAccess;

public class CertificatePendingActionService extends PendingActionFragment {
    @Inject
    private CredentialStorage keyStoreLockManager;

    @Inject
    private ExecutorService executorService;

    @Inject
    private CertificateInstaller3 certificateManager;

    @Override
    protected void executePendingAction() {
        this.executorService.submit(new Runnable() {

            @Override
            public void run() {
                // Each run does one of the two things, either an unlock request or a drain, never
                // both in one call.
                if (!keyStoreLockManager.isUsable()) {
                    keyStoreLockManager.unlock(false);
                } else {
                    certificateManager.installFirst();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected fields stay null until this line runs, so executePendingAction relies on
        // onCreate having completed.
        InjectorAccess.getInjector().injectMembers(this);
    }
}
