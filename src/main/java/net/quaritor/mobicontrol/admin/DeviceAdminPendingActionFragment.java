/*
 * Pending action screen whose action opens the admin activation activity in a new task. The
 * intent's action name is built from the app package, and the intent is limited to this package.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;

import app.dialog2.PendingActionFragment;

public class DeviceAdminPendingActionFragment extends PendingActionFragment {

    @Inject
    private Context context;

    @Override
    protected void executePendingAction() {
        final Intent intent = new Intent(context, ActivateAdminActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(context.getPackageName() + ".DEVICE_ADMIN");
        intent.setPackage(this.context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Members are injected only here, so the context stays null until onCreate has run, and
        // executing the action before then would fail on the null context.
        InjectorAccess.getInjector().injectMembers(this);
    }
}
