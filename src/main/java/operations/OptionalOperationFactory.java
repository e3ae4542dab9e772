/*
 * Supplies a new WifiConfigurationTask per command from an optionally injected FileOutputHandler,
 * the string retriever and the event logger. If no FileOutputHandler is bound, the field stays
 * null and the task receives null.
 */
package operations;

import com.google.inject.Inject;

import app.enrollment5.WifiConfigurationTask;
import app.events2.MessageSender;

import eventlog.EventLogger;
import strings.StringRetriever;
import wifi.FileOutputHandler;

public class OptionalOperationFactory extends OperationFactory {
    @Inject(optional = true)
    private FileOutputHandler optionalSource;
    private final StringRetriever provider14;

    @Inject
    public OptionalOperationFactory(StringRetriever provider14, EventLogger settings) {
        super(provider14, settings);
        this.provider14 = provider14;
    }

    @Override
    protected MessageSender createOperation() {
        return new WifiConfigurationTask(optionalSource, provider14, getSettings());
    }
}
