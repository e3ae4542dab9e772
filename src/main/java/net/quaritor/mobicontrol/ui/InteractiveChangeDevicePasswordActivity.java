/*
 * Activity with no screen of its own: on creation it injects its fields, asks the password-change
 * manager to show its prompt, and finishes at once.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.auth.PasswordChangeLaunchManager;

/**
 * Launch activity to change device password for interactive mode.
 */
public class InteractiveChangeDevicePasswordActivity extends FragmentActivity {
    @Inject
    private PasswordChangeLaunchManager passwordChangeLaunchManager;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system creates this activity rather than the injector, so injection must run here
        // before the field is used.
        InjectorAccess.getInjector().injectMembers(this);

        passwordChangeLaunchManager.launchPasswordChangePrompt();

        finish();
    }
}
