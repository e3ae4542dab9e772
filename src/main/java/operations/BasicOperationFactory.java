/*
 * Supplies a new WifiToggleTask per command, built from the Wi-Fi controller, the string retriever
 * and the shared event logger; batching and chaining happen in OperationFactory.
 */
package operations;

import com.google.inject.Inject;

import app.enrollment5.WifiToggleTask;
import app.events2.MessageSender;

import eventlog.EventLogger;
import strings.StringRetriever;
import wifi.WifiController;

public class BasicOperationFactory extends OperationFactory {
    private final WifiController source;
    /**
     * This is the same instance passed to the base class, stored again because the base field is
     * private.
     */
    private final StringRetriever provider16;

    @Inject
    public BasicOperationFactory(WifiController source, StringRetriever provider16, EventLogger settings) {
        super(provider16, settings);
        this.source = source;
        this.provider16 = provider16;
    }

    @Override
    protected MessageSender createOperation() {
        return new WifiToggleTask(source, provider16, getSettings());
    }
}
