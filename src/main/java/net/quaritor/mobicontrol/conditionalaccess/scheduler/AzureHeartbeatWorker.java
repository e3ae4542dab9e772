package net.quaritor.mobicontrol.conditionalaccess.scheduler;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;
import com.google.inject.Injector;

import app.sso.BrokerCallback;

import azure.compliance.AzureConditionalAccessManager;

import exceptions.WrappedException;
import exceptions.WrappedInterruptedException;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background job that asks the broker whether the current compliance id still has a valid request.
 */
public class AzureHeartbeatWorker extends Worker {

    private static final Logger LOGGER = LoggerFactory.getLogger(AzureHeartbeatWorker.class);

    @Inject
    private AzureConditionalAccessManager tokenProvider;

    @Inject
    private BrokerCallback azureAuthenticator;

    public AzureHeartbeatWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        // WorkManager builds the worker itself, so fields are injected here. The package-private
        // setters let tests replace them afterwards.
        Injector injector = InjectorAccess.getInjector();
        injector.injectMembers(this);
    }

    /**
     * Sets the azure token provider object.
     *
     * @param tokenProvider azure token provider object
     */
    void setTokenProvider(AzureConditionalAccessManager tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    /**
     * Sets the azure authenticator object.
     *
     * @param azureAuthenticator azure authenticator object
     */
    void setAzureAuthenticator(BrokerCallback azureAuthenticator) {
        this.azureAuthenticator = azureAuthenticator;
    }

    /**
     * Runs the heartbeat for the current id.
     *
     * @return {@link Result#success()} when the request succeeded, {@link Result#retry()} on
     *         interruption or authentication errors, otherwise {@link Result#failure()}
     */
    @Override
    public Result doWork() {

        String id = tokenProvider.getComplianceInfo().getId();

        boolean isRequested;
        try {
            isRequested = azureAuthenticator.isValidRequest(id);
        } catch (WrappedInterruptedException e) {
            LOGGER.error("Thread interrupted", e);

            // Sets the interrupt flag again so code further up the thread can still see the
            // interruption.
            Thread.currentThread().interrupt();

            // Interruption and authentication errors count as transient, so WorkManager schedules
            // the work again.
            return Result.retry();
        } catch (WrappedException e) {
            LOGGER.error("Encountered authentication exception, scheduling a retry", e);

            return Result.retry();
        }

        // A false answer is final. Failure is not retried, unlike the exception paths above.
        if (isRequested) {
            return Result.success();
        } else {
            return Result.failure();
        }
    }
}
