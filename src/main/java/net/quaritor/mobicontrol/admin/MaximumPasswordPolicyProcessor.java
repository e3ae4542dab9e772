package net.quaritor.mobicontrol.admin;

/**
 * Counts the failed unlock attempts against the maximum-failed-passwords policy. The device admin
 * receiver reports each failed and each successful unlock.
 */
public interface MaximumPasswordPolicyProcessor {

    void onFailed();

    void onSucceeded();
}
