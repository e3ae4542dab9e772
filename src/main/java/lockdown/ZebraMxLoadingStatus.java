/*
 * LockdownStatus whose active state follows the framework helper's readiness and whose label is a
 * loading string read from resources.
 */
package lockdown;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import app.zebra.ZebraMxFrameworkStatusHelper;

/**
 * Provides a loading label for the Zebra MX framework.
 */
public final class ZebraMxLoadingStatus implements LockdownStatus {

    private final Context context;
    private final ZebraMxFrameworkStatusHelper zebraMxFrameworkStatusHelper;


    @Inject
    public ZebraMxLoadingStatus(
            final Context context,
            final ZebraMxFrameworkStatusHelper zebraMxFrameworkStatusHelper) {
        this.context = context;
        this.zebraMxFrameworkStatusHelper = zebraMxFrameworkStatusHelper;
    }

    @Override
    public boolean isActive() {
        // Nothing is cached, so the result changes as soon as the helper reports ready.
        return zebraMxFrameworkStatusHelper.isReady();
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.mxmf_loading);
    }
}
