package net.quaritor.mobicontrol.auth;

/**
 * The lockdown auth password policy where lockdown has no auth password policy of its own: it is
 * never enabled, so the password policy processor applies and wipes the regular policy, and
 * applying or wiping it does nothing.
 */
public class NoopLockdownAuthPasswordPolicyProcessor implements LockdownAuthPasswordPolicyProcessor {

    @Override
    public void wipeLockdownPasswordPolicyAndApplyNumeric() {
        // no lockdown auth password policy to wipe
    }

    @Override
    public void applyLockdownAuthPasswordPolicy() {
        // no lockdown auth password policy to apply
    }

    @Override
    public boolean isAuthPasswordPolicyEnabled() {
        return false;
    }
}
