/*
 * Contract for a repeating installation check: start it with an interval and a callback, then stop
 * it.
 */
package net.quaritor.mobicontrol.appcontrol;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AppInstallationCheckManager {

    void start(int checkInterval, Function0<Unit> callback);

    void stop();
}
