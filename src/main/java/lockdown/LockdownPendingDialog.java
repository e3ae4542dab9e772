package lockdown;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.dialog2.MessageBoxFragment;

import com.google.inject.Inject;

import app.lockdown.ProfileSwitchException;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for a pending generic lockdown; confirming it enters lockdown while lockdown is still enabled.
 */
public class LockdownPendingDialog extends MessageBoxFragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(LockdownPendingDialog.class);

    private static final int requestCode = 16;

    @Inject
    private LockdownController3 lockdownManager;

    @Inject
    private LockdownSettingsStore lockdownSettings;

    @Override
    public void activate(FragmentManager fm, Bundle bundle) {
        // Lockdown may already be off by the time the dialog is shown. In that case it is never
        // displayed, only logged.
        if (lockdownSettings.isLockdownEnabled()) {
            super.activate(fm, bundle);

        } else {
            LOGGER.error("closing dialog as lockdown is turned off already");
        }
    }

    @Override
    protected String getMessage() {
        return getString(R.string.str_pending_generic_lockdown_post_jelly_bean_description);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.str_pending_generic_lockdown_config_required_description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Members are injected here rather than by constructor, so the injected fields stay null
        // until onCreate has run.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    protected void onMessageBoxOkPressed() {
        try {
            // Checked again on OK because lockdown can be turned off while the dialog is open. A
            // failed profile switch is logged as an error.
            if (lockdownSettings.isLockdownEnabled()){
                lockdownManager.enterLockdown();
            }
        } catch (ProfileSwitchException e) {
            LOGGER.error("Failed to start lockdown", e);
        }
    }
}
