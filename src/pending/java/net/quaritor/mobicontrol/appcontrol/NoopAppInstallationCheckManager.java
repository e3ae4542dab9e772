package net.quaritor.mobicontrol.appcontrol;

import events.AuditEvent;

import core.NoValue;

/**
 * Noop implementation of {@link AppInstallationCheckManager}.
 */
public final class NoopAppInstallationCheckManager implements AppInstallationCheckManager {

    /**
     * Ignores the timeout and never calls onError, so no check ever fails.
     */
    @Override
    public void start(int timeout, AuditEvent<NoValue> onError) {
    }

    @Override
    public void stop() {
    }
}
