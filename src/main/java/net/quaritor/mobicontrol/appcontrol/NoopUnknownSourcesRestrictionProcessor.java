package net.quaritor.mobicontrol.appcontrol;

/**
 * Where the agent can't restrict unknown sources: nothing is applied and nothing reads as applied.
 */
public class NoopUnknownSourcesRestrictionProcessor implements UnknownSourcesRestrictionProcessor {

    @Override
    public void enableRestrictionForCurrentUser() {
    }

    @Override
    public void disableRestrictionForCurrentUser() {
    }

    @Override
    public boolean isRestrictionAppliedForCurrentUser() {
        return false;
    }

    @Override
    public void enableRestrictionForDevice() {
    }

    @Override
    public void disableRestrictionForDevice() {
    }

    @Override
    public boolean isRestrictionAppliedForDevice() {
        return false;
    }

    @Override
    public void disableRestrictionsAndLock() {
    }

    @Override
    public void enableRestrictionsAndUnlock() {
    }
}
