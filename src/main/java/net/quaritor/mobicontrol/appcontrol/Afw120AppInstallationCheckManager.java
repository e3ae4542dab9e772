/*
 * An installation-check manager whose start and stop do nothing, so the onError callback is never
 * invoked.
 */
package net.quaritor.mobicontrol.appcontrol;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class Afw120AppInstallationCheckManager implements AppInstallationCheckManager {

    @Override
    public void start(int timeoutInSeconds, Function0<Unit> onError) {
    }

    @Override
    public void stop() {
    }
}
