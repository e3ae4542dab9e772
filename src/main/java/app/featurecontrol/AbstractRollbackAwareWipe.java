/*
 * Base for policy steps whose wipe reuses rollback. By default isWipeNeeded() returns
 * isRollbackNeeded() and wipeInternal() calls rollbackInternal(). rollback() and wipe() each check
 * their need method before calling the protected hook, so a step that reports nothing to undo is
 * left untouched.
 */
package app.featurecontrol;

/**
 * Simple base class for policy steps that support rollback capability.
 */
public abstract class AbstractRollbackAwareWipe implements PolicyStep {

    @Override
    public boolean isWipeNeeded() throws FeatureControlException {
        return isRollbackNeeded();
    }

    @Override
    public void rollback() throws FeatureControlException {
        if (!isRollbackNeeded()) {
            return;
        }

        rollbackInternal();
    }

    @Override
    public void wipe() throws FeatureControlException {
        if (!isWipeNeeded()) {
            return;
        }

        wipeInternal();
    }

    protected abstract void rollbackInternal() throws FeatureControlException;

    @Override
    public abstract boolean isRollbackNeeded() throws FeatureControlException;

    /**
     * Subclasses may override this to wipe differently from rolling back, and the guard in wipe()
     * still applies to the override.
     */
    protected void wipeInternal() throws FeatureControlException {
        rollbackInternal();
    }

}
