/*
 * Base for payload managers that do not extend the admin task feature. Each reporting call hands
 * the executor a lambda that calls this object's own apply or wipe, with the subclass's payload
 * type and section storage. The no-argument forms pass a null bundle. The background helpers run
 * apply or wipe on the pipeline and only log failures, without reporting them.
 */
package app.feature;

import app.settings.SectionPayload;

import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.KeyValueStore;

import policy.feature.FeatureType;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ReportingFeatureBase implements PayloadManager {

    private final SectionPayload storage;

    private final PayloadExecutor reportingTaskExecutor;

    private final Pipeline executionPipeline;

    /**
     * Holds no members; the single shared instance below is created with a null marker.
     */
    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    private static final Logger logger = LoggerFactory.getLogger(ReportingFeatureBase.class);

    /**
     * Converts a checked FeatureException into an undeclared throw, so the call can sit in a
     * lambda whose interface need not declare it. The exception object itself still propagates
     * unchanged.
     */
    private static final void applyUnchecked(ReportingFeatureBase $this) {
        try {
            $this.apply();
        } catch (FeatureException e) {
            throw sneakyThrow(e);
        }
    }

    private static final void wipeUnchecked(ReportingFeatureBase $this) {
        try {
            $this.wipe();
        } catch (FeatureException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // method never returns; its RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    protected ReportingFeatureBase(SectionPayload storage,   PayloadExecutor reportingFeatureTaskExecutor,  Pipeline executionPipeline) {
        this.storage = storage;
        this.reportingTaskExecutor = reportingFeatureTaskExecutor;
        this.executionPipeline = executionPipeline;
    }

    protected abstract FeatureType getPayloadType();

    @Override
    public void applyWithReporting() throws FeatureException {
        // No bundle: null is passed through to the executor rather than a separate no-bundle call.
        applyWithReporting(null);
    }

    /**
     * Failures are logged and swallowed inside the task, so nothing is reported through the
     * executor on this path.
     */
    protected final void applyInBackground() {
        executionPipeline.execute(new SimpleTask<Object,  FeatureException>() {

            @Override
            protected void executeInternal() {
                try {
                    ReportingFeatureBase.this.apply();
                } catch (FeatureException e) {
                    logger.error("Failed to apply feature", e);
                }
            }
        });
    }

    /**
     * Same pattern as applyInBackground, but the task is typed with MobiControlException instead
     * of FeatureException.
     */
    protected final void wipeInBackground() {
        executionPipeline.execute(new SimpleTask<Object, MobiControlException>() {

            @Override
            protected void executeInternal() {
                try {
                    wipe();
                }
                catch (FeatureException e) {
                    logger.error("Failed to wipe feature", e);
                }
            }
       });
    }

    @Override
    public void sendPendingInstallationStatus() {
        reportingTaskExecutor.sendPendingInstallationStatus(getPayloadType(), storage);
    }

    @Override
    public void wipeWithReporting() throws FeatureException {
        wipeWithReporting(null);
    }

    @Override
    public void applyWithReporting(KeyValueStore cache) throws FeatureException {
        // The lambda calls apply(), not a separate hook, so whatever the subclass's apply does
        // runs under the executor's reporting.
        reportingTaskExecutor.executeWithReporting(getPayloadType(), storage, cache, () -> applyUnchecked(this));
    }

    @Override
    public void wipeWithReporting(KeyValueStore bundle) throws FeatureException {
        reportingTaskExecutor.executeWithReporting(getPayloadType(), storage, bundle, () -> wipeUnchecked(this));
    }

}
