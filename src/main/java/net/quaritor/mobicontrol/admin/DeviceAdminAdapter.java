/*
 * Protected broadcast entry point that, on each broadcast, injects its own members and forwards
 * the context and intent to the receiver bound under the admin receiver qualifier.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

public class DeviceAdminAdapter extends ProtectedBroadcastReceiver {
    public static final int DEFAULT_VALUE = 0;

    @Inject
    @AdminReceiver
    private BroadcastReceiver receiver;

    @Override
    public void onProcess(Context context, Intent intent) {
        // Injection happens on every call because the platform, not Guice, creates this receiver.
        InjectorAccess.getInjector().injectMembers(this);
        receiver.onReceive(context, intent);
    }
}
