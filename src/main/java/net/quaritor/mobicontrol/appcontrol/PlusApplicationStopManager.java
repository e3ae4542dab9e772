/*
 * Stops an application by invoking an injected reflected Method on ActivityManager with the
 * package name. stopApplication returns true when the call completes. Reflection and runtime
 * failures are logged and turned into false instead of being thrown.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plus implementation of the ApplicationStopManager which uses the reflected ActivityManager's forceStopPackage method to stop applications.
 */
public class PlusApplicationStopManager implements ApplicationStopManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlusApplicationStopManager.class);

    /**
     * A Method is injected here rather than looked up in this class. It is invoked on
     * activityManager with a single String argument.
     */
    private final Method forceStopPackageMethod;
    private final ActivityManager activityManager;

    @Inject
    public PlusApplicationStopManager(final Method forceStopPackageMethod, final ActivityManager activityManager) {
        this.forceStopPackageMethod = forceStopPackageMethod;
        this.activityManager = activityManager;
    }

    @Override
    public boolean stopApplication(String applicationName) {
        try {
            // The return value of the reflected call is ignored. Success means only that the
            // invocation raised no exception.
            forceStopPackageMethod.invoke(activityManager, applicationName);
            return true;
        } catch (IllegalAccessException e) {
            LOGGER.error("IllegalAccessException killing package {}", applicationName, e);
        } catch (InvocationTargetException e) {
            LOGGER.error("InvocationTargetException killing package {}", applicationName, e);
        } catch (RuntimeException e) {
            LOGGER.error("RuntimeException killing package {}", applicationName, e);
        }
        // Reached only after one of the three catches above, so false always follows a logged
        // failure.
        return false;
    }
}
