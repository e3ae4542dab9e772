/*
 * When the post-startup message arrives, loads the stored timeouts and pushes them into the engine
 * and the job factory. The job timeout goes to the engine; the scope timeout goes to both.
 * EngineStatusCheck calls isReady too and maps its boolean to OK or FAILED.
 */
package javascript.engine;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Retrieves timeout values from storage and sets engine and job factory configuration accordingly.
 */
@Subscriber
public final class EngineReadiness {

    private final Engine                    engine;
    private final TimeoutSettings           storage;
    private final JobFactory                jobFactory;

    @Inject
    public EngineReadiness(final Engine engine,
                           final TimeoutSettings javaScriptEngineStorage,
                           final JobFactory jobFactory) {
        // A null argument fails here, at construction, rather than later when isReady runs.
        Intrinsics.checkNotNullParameter(engine, "engine");
        Intrinsics.checkNotNullParameter(javaScriptEngineStorage, "javaScriptEngineStorage");
        Intrinsics.checkNotNullParameter(jobFactory, "jobFactory");
        this.engine = engine;
        this.storage = javaScriptEngineStorage;
        this.jobFactory = jobFactory;
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    )
    public final boolean isReady() {
        final Timeouts timeouts = storage.loadTimeouts();
        final long scopeTimeout = timeouts.getScopeTimeout();
        // The && chain short-circuits. If one setter returns false, the later setters are skipped
        // and the whole call reports false.
        return this.engine.setJobTimeout(timeouts.getJobTimeout())
                && this.engine.setScopeTimeout(scopeTimeout)
                && this.jobFactory.setScopeTimeout(scopeTimeout);
    }

}
