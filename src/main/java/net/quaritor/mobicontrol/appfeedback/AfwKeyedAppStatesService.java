/*
 * Receives keyed app states sent by managed apps through the androidx enterprise feedback service
 * and hands each non-empty batch to AppFeedbackReporter for offline storage. The reporter field is
 * injected lazily inside the asynchronous injector callback the first time it is found null, so
 * the storing can happen after onReceive returns.
 */
package net.quaritor.mobicontrol.appfeedback;

import androidx.enterprise.feedback.ReceivedKeyedAppState;
import androidx.enterprise.feedback.KeyedAppStatesService;

import com.google.inject.Inject;

import java.util.Collection;

import net.quaritor.mobicontrol.InjectorAccess;

import app.feedback.AppFeedbackReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwKeyedAppStatesService extends KeyedAppStatesService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwKeyedAppStatesService.class);

    @Inject
    private AppFeedbackReporter feedbackProcessor;

    @Override
    public void onReceive(final Collection<ReceivedKeyedAppState> collection, final boolean requestedByApp) {

        InjectorAccess.getInjectorAsync(injector -> {
            // The Android framework creates this service, not Guice, so member injection has to be
            // requested here before the field can be used.
            if (null == feedbackProcessor) {
                injector.injectMembers(this);
            }
            if (!collection.isEmpty()) {
                LOGGER.debug("Feedback received...");
                feedbackProcessor.storeOfflineFeedback(collection);
            }
        });

    }
}
