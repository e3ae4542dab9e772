package net.quaritor.mobicontrol;

import app.bootstrap.InjectorCallback;

import com.google.inject.Injector;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods for accessing the injector.
 */
@SuppressWarnings({ "squid:S1118" , "squid:S2142", "squid:S3040"})
public final class InjectorAccess {

    private static final Logger LOG = LoggerFactory.getLogger(InjectorAccess.class);
    private static final int SHUTDOWN_TIMEOUT_MS = 2_000;

    // By default this check never reports the main thread, so checkNotMainThread cannot fail until
    // setMainThreadCheck installs a real check.
    private static MainThreadCheck mainThreadCheck = () -> false;
    private static ApplicationStateWrapper applicationState;
    // This lock guards reads and writes of applicationState only.
    private static final Object lock = new Object();

    private InjectorAccess() {
        // should not be instantiated
    }

    static Logger getLogger() {
        return LOG;
    }

    /**
     * fails when called from the main thread while the injector is not ready yet
     */
    public static void checkNotMainThread() {
        // isInjectorReady is evaluated first. It calls checkStateInitialized, so a missing
        // application state fails there before the main-thread test runs.
        if (!isInjectorReady() && mainThreadCheck.isMainThread()) {
            Preconditions.fail("getInjector must not be called from main thread while the injector has not finished its initialization!");
        }
    }

    /**
     * check if the application state has been already initialized
     */
    public static void checkStateInitialized() {
        Preconditions2.checkState(getApplicationState() != null, "application state can't be null");
    }

    /**
     * provide access to singleton Injector
     *
     * @return Injector instance
     */
    public static Injector getInjector() {
        checkNotMainThread();

        // A missing application state has already been rejected inside checkNotMainThread through
        // isInjectorReady.
        return getApplicationState().getInjector();
    }

    /**
     * provide access to singleton Injector in asynchronous way.
     * Caller will be called when injector is ready to use
     *
     * @param injectorCallback the callback that will be called when injector is ready
     */
    public static void getInjectorAsync(final InjectorCallback injectorCallback) {
        checkStateInitialized();

        Preconditions2.checkNotNullWithMessage(injectorCallback, "injectorCallback parameter can't be null.");

        getApplicationState().getInjectorAsync(injectorCallback);
    }

    /**
     * provide the current application state
     *
     * @return application state
     */
    public static ApplicationStateWrapper getApplicationState() {
        synchronized (lock) {
            return applicationState;
        }
    }

    /**
     * Check if injector was initialized
     *
     * @return true if is already initialized
     */
    public static boolean hasInjector() {
        checkStateInitialized();

        return getApplicationState().hasInjector();
    }

    /**
     * check if the injector is ready
     */
    public static boolean isInjectorReady() {
        checkStateInitialized();

        return getApplicationState().isInjectorReady();
    }

    /**
     * rolls back and terminates the application state, then exits the process
     */
    public static void terminate() {
        // This runs on a new thread so the caller returns immediately. Rollback always runs before
        // terminate. The 2000 ms sleep gives that work time to finish. If the thread is
        // interrupted, the wait is cut short but the process still exits.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InjectorAccess.getApplicationState().onRollback();
                    InjectorAccess.getApplicationState().onTerminate();
                    Thread.sleep(SHUTDOWN_TIMEOUT_MS);

                } catch (InterruptedException e) { // NOSONAR: not ignored, the message is logged.
                    getLogger().error("graceful termination failed!", e);
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt(); // NOSONAR
                }

                getLogger().warn("terminating process now...");

                // The exit status is 0 even when the graceful wait was interrupted.
                System.exit(0); // NOSONAR
            }
        }).start();
    }

    // --------------- configuration of main thread check

    public static void setMainThreadCheck(final MainThreadCheck mainThreadCheckOverride) {
        mainThreadCheck = mainThreadCheckOverride;
    }

    public static void setApplicationState(final ApplicationStateWrapper applicationState) {
        synchronized (lock) {
            InjectorAccess.applicationState = applicationState;
        }
    }

    public interface MainThreadCheck {
        boolean isMainThread();
    }

}
