/*
 * Pending action screen that restarts work profile provisioning by launching the provisioning
 * activity. Its context is injected in onCreate, so executePendingAction relies on onCreate having
 * run first.
 */
package afw.provisioning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Injector;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.afw.AfwProvisioningActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.PendingActionFragment;

public class RestartProvisioningPendingAction extends PendingActionFragment {

    private static final Logger logger = LoggerFactory.getLogger(RestartProvisioningPendingAction.class);

    @Inject
    private Context context;

    @Override
    protected void executePendingAction() {
        try {
            logger.debug("Restarting provisioning");
            final Intent intent = new Intent(context, AfwProvisioningActivity.class);
            intent.putExtra("provisionWorkProfile", 1);
            // NEW_TASK lets the activity start from a context that is not an Activity, and
            // setPackage keeps the intent inside this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            logger.error("Provisioning start failed", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Injector injector = InjectorAccess.getInjector();
        // Fills the @Inject context field, which is null until this call.
        injector.injectMembers(this);
    }
}
