package net.quaritor.mobicontrol.auth;

/**
 * Sends the user to the screen where the device password is changed to meet the policy.
 */
public interface PasswordChangeLaunchManager {

    void launchPasswordChangePrompt();
}
