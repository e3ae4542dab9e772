/*
 * Guice module that builds the process's shared executor objects when configure runs and binds
 * each under the qualifier annotations callers inject with. Unqualified Executor, ExecutorService
 * and ScheduledExecutorService resolve to the single-thread instances, FullCoreExecutor picks
 * pools sized to the processor count, CollectionExecutor a separate single thread, and
 * ExecutorQualifier the MessageListenerExecutor proxy that stops itself on the post-shutdown
 * message. ExecutorShutdownReceiver is registered as a singleton that receives the unqualified
 * services.
 */
package executors;

import concurrency.CollectionExecutor;
import concurrency.FullCoreExecutor;
import concurrency.SingleCoreExecutor;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Executors module.
 */
@ManagedModes
@ModuleId("executor")
public class ExecutorModule extends AbstractModule {
    @Override
    protected void configure() {
        // The processor count sizes both full-core pools; on a device reporting 8 processors each
        // pool holds up to 8 threads.
        int cores = Runtime.getRuntime().availableProcessors();
        //Bindings for one single thread executors
        ThreadFactory singleCoreThreadFactory = r -> new Thread(r, "single-core-executor");
        // One instance serves four bindings below, so every consumer of the unannotated or
        // SingleCoreExecutor types shares one queue and tasks run one at a time in submission
        // order.
        ExecutorService singleCoreThreadPoolExecutor = Executors.newSingleThreadExecutor(singleCoreThreadFactory);

        //Bindings for multiple thread executors
        ThreadFactory fullCoreThreadFactory = r -> new Thread(r, "full-core-executor");
        ExecutorService fullCoreThreadPoolExecutor = Executors.newFixedThreadPool(cores, fullCoreThreadFactory);

        //Bindings for collector executors
        ThreadFactory collectionsThreadFactory = r -> new Thread(r, "collection-executor");
        ExecutorService collectionsExecutorService = Executors.newSingleThreadExecutor(collectionsThreadFactory);
        bind(Executor.class).toInstance(singleCoreThreadPoolExecutor);
        bind(ExecutorService.class).toInstance(singleCoreThreadPoolExecutor);
        bind(Executor.class).annotatedWith(SingleCoreExecutor.class).toInstance(singleCoreThreadPoolExecutor);
        bind(ExecutorService.class).annotatedWith(SingleCoreExecutor.class).toInstance(singleCoreThreadPoolExecutor);
        bind(Executor.class).annotatedWith(FullCoreExecutor.class).toInstance(fullCoreThreadPoolExecutor);
        bind(ExecutorService.class).annotatedWith(FullCoreExecutor.class).toInstance(fullCoreThreadPoolExecutor);
        bind(Executor.class).annotatedWith(CollectionExecutor.class).toInstance(collectionsExecutorService);
        bind(ExecutorService.class).annotatedWith(CollectionExecutor.class).toInstance(collectionsExecutorService);
        // Linked rather than instance bindings: Guice constructs MessageListenerExecutor through
        // its injected constructor, and no scope is applied here.
        bind(Executor.class).annotatedWith(ExecutorQualifier.class).to(MessageListenerExecutor.class);
        bind(ExecutorService.class).annotatedWith(ExecutorQualifier.class).to(MessageListenerExecutor.class);

        //Bindings for scheduled executors
        ThreadFactory singleCoreScheduledThreadFactory = r -> new Thread(r, "single-core-scheduled");
        ScheduledExecutorService singleCoreScheduledThreadPoolExecutor = Executors.newSingleThreadScheduledExecutor(singleCoreScheduledThreadFactory);
        ThreadFactory fullCoreScheduledThreadFactory = r -> new Thread(r, "full-core-scheduled");
        ScheduledExecutorService fullCoreScheduledThreadPoolExecutor = Executors.newScheduledThreadPool(cores, fullCoreScheduledThreadFactory);
        bind(ScheduledExecutorService.class).toInstance(singleCoreScheduledThreadPoolExecutor);
        bind(ScheduledExecutorService.class).annotatedWith(SingleCoreExecutor.class).toInstance(singleCoreScheduledThreadPoolExecutor);
        bind(ScheduledExecutorService.class).annotatedWith(FullCoreExecutor.class).toInstance(fullCoreScheduledThreadPoolExecutor);
        // Singleton, so a single receiver holds the unannotated ExecutorService and
        // ScheduledExecutorService, which are the single-core instances bound above.
        bind(ExecutorShutdownReceiver.class).in(Singleton.class);
    }
}
