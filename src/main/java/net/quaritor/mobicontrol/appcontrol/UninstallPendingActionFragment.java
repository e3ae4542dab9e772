/*
 * Pending-action fragment whose action opens UninstallApplicationActivity, in a new task, for the
 * package named in its arguments. Members are injected in onCreate, which supplies the Context
 * that executePendingAction needs.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.PendingActionFragment;

public class UninstallPendingActionFragment extends PendingActionFragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(UninstallPendingActionFragment.class);

    @Inject
    private Context context;

    @Override
    protected void executePendingAction() {
        Bundle args = getArguments();

        // Without arguments nothing is started; the problem is only logged.
        if (args == null) {
            LOGGER.error("Unexpected null arguments");
            return;
        }

        // A missing package key yields null, which is passed on unchanged as the packageName
        // extra.
        String packageName = args.getString("package");
        Intent intent = createIntent(context, packageName);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, String packageName) {
        Intent intent = new Intent(context, UninstallApplicationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("packageName", packageName);
        // Limiting the Intent to this app's own package keeps the launch inside this application.
        intent.setPackage(context.getPackageName());

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InjectorAccess.getInjector().injectMembers(this);
    }
}
