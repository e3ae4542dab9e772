/*
 * Chooses the kill switch that receives failed checks. Under a JUnit or custom test runner it
 * returns a switch that rethrows each failure as an AssertionError. Otherwise it loads
 * KillSwitchProvider by name and returns what its get method yields. If that lookup throws one of
 * the caught exceptions, it logs the error and returns a switch that ignores failures.
 */
package net.quaritor.mobicontrol.preconditions;

import killswitch.KillSwitch;

import app.util2.TestEnvironment;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class KillSwitchFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(KillSwitchFactory.class);

    private KillSwitchFactory() {
    }

    static KillSwitch createKillSwitch() {
        if (TestEnvironment.isJUnitAvailable() || TestEnvironment.isCustomTestRunnerAvailable()) {
            final KillSwitch killSwitch = exception -> {
                throw new AssertionError(exception);
            };
            LOGGER.debug("Kill switch is in the assert mode");
            return killSwitch;
        }
        try {
            // Passing a null receiver to invoke requires get to be static, as it is in
            // KillSwitchProvider.
            final KillSwitch killSwitch = (KillSwitch) Class
                    .forName("net.quaritor.mobicontrol.preconditions.KillSwitchProvider")
                    .getDeclaredMethod("get")
                    .invoke(null);
            LOGGER.debug("Kill switch is armed!");
            return killSwitch;
        } catch (IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException | IllegalStateException e) {
            LOGGER.error("Did not found net.quaritor.mobicontrol.preconditions.KillSwitchProvider, doing nothing", e);
        }
        return exception -> {
        };
    }
}
