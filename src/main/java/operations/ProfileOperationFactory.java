/*
 * Supplies a new ConfigurationCompleteTask per command; the task needs only the string retriever
 * and the event logger held by the base class.
 */
package operations;

import com.google.inject.Inject;

import app.enrollment5.ConfigurationCompleteTask;
import app.events2.MessageSender;

import eventlog.EventLogger;
import strings.StringRetriever;

public class ProfileOperationFactory extends OperationFactory {
    private final StringRetriever provider2;

    @Inject
    public ProfileOperationFactory(StringRetriever provider2, EventLogger settings) {
        super(provider2, settings);
        this.provider2 = provider2;
    }

    @Override
    protected MessageSender createOperation() {
        return new ConfigurationCompleteTask(provider2, getSettings());
    }
}
