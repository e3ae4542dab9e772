/*
 * Installation check manager whose start and stop do nothing; the timeout is ignored and onError
 * is never invoked.
 */
package net.quaritor.mobicontrol.appcontrol;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * Noop implementation of {@link AppInstallationCheckManager}.
 */
public final class NoopAppInstallationCheckManager implements AppInstallationCheckManager {

    @Override
    public void start(int timeout, Function0<Unit> onError) {
    }

    @Override
    public void stop() {
    }
}
