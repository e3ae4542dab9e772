/*
 * Builds a Guice injector in the background and lets callers either wait for it or be called back.
 * loadInjector must run exactly once first: it submits the build to the executor and stores the
 * future that notifyWhenReady, getInjector, isLoadingDone and awaitInjector all read. With the
 * default single-thread executor, a task queued by notifyWhenReady runs only after the build task
 * has finished.
 */
package app.bootstrap;

import com.google.inject.Injector;
import com.google.inject.Provider;

import static app.util2.Preconditions2.checkNotNullWithMessage;
import static app.util2.Preconditions2.checkState;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InjectorLoader {
    private static final Logger logger = LoggerFactory.getLogger(InjectorLoader.class);

    private final ExecutorService executor;
    private final AtomicBoolean loaded = new AtomicBoolean();
    private Future<Injector> injectorFuture;

    public InjectorLoader(ExecutorService executor) {
        checkNotNullWithMessage(executor, "executor parameter can't be null.");
        this.executor = executor;
    }

    public static InjectorLoader createDefault() {
        return new InjectorLoader(Executors.newSingleThreadExecutor(r -> new Thread(r, "injector")));
    }

    public void notifyWhenReady(final InjectorCallback callback) {
        checkNotNullWithMessage(callback, "callback parameter can't be null.");
        // Calling this before loadInjector fails the state check, because there is no future to
        // wait on yet.
        checkState(injectorFuture != null, "injectorFuture != null");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks until the build completes; if the build failed, this throws
                // IllegalStateException inside the task and the callback is never called.
                Injector injector = getInjector();
                callback.onInjectorReady(injector);
            }
        });
    }

    public Injector getInjector() {
        checkState(injectorFuture != null, "injectorFuture != null");
        try {
            return injectorFuture.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            // The cause here is the IllegalStateException thrown in the build task, which in turn
            // wraps the original failure.
            throw new IllegalStateException(e);
        }
    }

    public void loadInjector(final Provider<Injector> injectorProvider, final InjectorCallback injectorCallback) {
        checkNotNullWithMessage(injectorProvider, "injectorProvider parameter can't be null.");
        checkNotNullWithMessage(injectorCallback, "injectorCallback parameter can't be null.");
        checkState(injectorFuture == null, "injectorFuture == null");

        injectorFuture = executor.submit(new Callable<Injector>() {
            @Override
            public Injector call() {
                try {
                    long t0 = System.currentTimeMillis();
                    logger.info("begin {}", t0);
                    Injector injector = injectorProvider.get();
                    // Set before the callback runs, so if the callback throws, isLoaded reports
                    // true while the future fails and getInjector throws.
                    loaded.set(true);
                    long duration = System.currentTimeMillis() - t0;
                    logger.info("end {}", duration);
                    // Runs on the executor thread before the future completes, so code waiting in
                    // getInjector is released only after this callback returns.
                    injectorCallback.onInjectorReady(injector);
                    return injector;
                } catch (Exception e) {
                    logger.error("fatal injection error {}", e.getClass());
                    logger.error("Failure: {}", e.getMessage());
                    logger.error("Failure", e);
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public boolean isLoadingDone() {
        return injectorFuture.isDone();
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public void awaitInjector() {
        getInjector();
    }
}
