package net.quaritor.mobicontrol.appcontrol;

import functions.ErrorCallback;

import kotlin.Unit;

/**
 * Both methods do nothing; the timeout and error callback are ignored.
 */
public final class Afw120AppInstallationCheckManager implements AppInstallationCheckManager {

    @Override
    public void start(int timeoutInSeconds, ErrorCallback<Unit> onError) {
    }

    @Override
    public void stop() {
    }
}
