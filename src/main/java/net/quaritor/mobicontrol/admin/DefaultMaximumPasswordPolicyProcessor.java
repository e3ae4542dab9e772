package net.quaritor.mobicontrol.admin;

/**
 * For a plain device admin the platform itself wipes the device once the maximum number of failed
 * passwords is reached, so the agent counts nothing.
 */
public class DefaultMaximumPasswordPolicyProcessor implements MaximumPasswordPolicyProcessor {

    @Override
    public void onFailed() {
        // the platform counts the attempts
    }

    @Override
    public void onSucceeded() {
        // the platform counts the attempts
    }
}
