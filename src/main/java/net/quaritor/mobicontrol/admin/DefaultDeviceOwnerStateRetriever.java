/*
 * Reports the device as work-managed exactly when the launcher helper does not say the app is not
 * the device owner, by negating that check on the injected context.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import app.kickoff.LauncherHelper;

public class DefaultDeviceOwnerStateRetriever implements DeviceOwnerStateRetriever {

    private final Context context;

    @Inject
    public DefaultDeviceOwnerStateRetriever(Context context) {
        this.context = context;
    }

    @Override
    public boolean isWorkManagedDevice() {
        return !LauncherHelper.isNotDeviceOwner(context);
    }
}
