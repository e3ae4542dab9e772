/*
 * Guice module that binds Pipeline and Watchdog as singletons, binds Pipeline's executor to one
 * named thread, and registers the IdleErrorReporter and FeatureExceptionHandler error handlers.
 */
package execution;

import app.feature.FeatureExceptionHandler;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("pipeline")
public class PipelineModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Pipeline.class).in(Singleton.class);
        // A single thread makes tasks, callbacks and rollbacks run strictly one after another, in
        // the order they are queued.
        bind(ExecutorService.class).annotatedWith(PipelineExecutor.class).toInstance(Executors.
                newSingleThreadExecutor(runnable -> new Thread(runnable, "execution-pipeline")));
        bind(Watchdog.class).in(Singleton.class);

        // Multibinder collects both handlers into the Set<ErrorHandler> that is injected into
        // Pipeline.
        Multibinder<ErrorHandler> handlerBinder = Multibinder.newSetBinder(binder(), ErrorHandler.class);
        handlerBinder.addBinding().to(IdleErrorReporter.class);
        handlerBinder.addBinding().to(FeatureExceptionHandler.class);
    }
}
