package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;

import app.util2.Password;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.InjectorAccess;

import androidx.lifecycle.ViewModel;

/**
 * A view model for {@link AdminModeDialogActivity}.
 *
 */
public class AdminModeDialogViewModel extends ViewModel {
    /**
     * Filled in by the constructor, because ViewModelProvider builds this class through its no-arg
     * constructor.
     */
    @Inject
    private AdminModeManager adminModeManager;
    /** The password field's text while the activity is recreated. */
    private String passwordFieldInput;


    public AdminModeDialogViewModel() {
        InjectorAccess.getInjector().injectMembers(this);
    }

    public String getPasswordFieldInput() {
        return passwordFieldInput;
    }

    public void setPasswordFieldInput(final String passwordFieldInput) {
        this.passwordFieldInput = passwordFieldInput;
    }

    /**
     * Check whether lockout is in place or not.
     *
     * @param millis current elapsed time in ms
     * @return lockout status
     */
    public boolean isInLockout(final Long millis) {
        return adminModeManager.isInLockout(millis);
    }

    /**
     * Try entering admin mode.
     *
     * @param password input password
     * @param millis   current elapsed time in ms
     * @return operation result
     */
    public boolean tryEnterAdminMode(final Password password, final Long millis) {
        return adminModeManager.tryEnterAdminMode(password, millis);
    }

    /**
     * Try entering admin mode.
     *
     * @param password input password
     * @return operation result
     */
    public boolean tryEnterAdminMode(final Password password) {
        // The manager receives -1L in place of a current elapsed time.
        return adminModeManager.tryEnterAdminMode(password, -1L);
    }
}
