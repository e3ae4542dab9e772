/*
 * Reuses every TallaZoLauncher launch method but sends it to ProvisioningFlowActivity and swaps in
 * its own intent flags.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

public class ProvisioningFlowLauncher extends TallaZoLauncher {
    /**
     * Unlike the base flags there is no CLEAR_TASK, so an existing task is brought forward rather
     * than wiped.
     */
    private static final int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_DEBUG_LOG_RESOLUTION;
    private final Context context;

    @Inject
    public ProvisioningFlowLauncher(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    Intent createIntent() {
        return new Intent(context, ProvisioningFlowActivity.class);
    }

    @Override
    void applyFlags(Intent intent) {
        intent.setFlags(flags);
    }
}
