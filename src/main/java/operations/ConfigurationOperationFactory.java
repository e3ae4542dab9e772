/*
 * Supplies a new ApnConfigTask per command from the APN manager, the APN id mapping, the string
 * retriever, the base-class event logger and the APN validator. The validator is passed last,
 * after the logger, to match ApnConfigTask's parameter order.
 */
package operations;

import com.google.inject.Inject;

import apn.ApnManager;
import apn.ApnValidator;
import apn2.ApnIdMapping;
import app.enrollment5.ApnConfigTask;
import app.events2.MessageSender;

import eventlog.EventLogger;
import strings.StringRetriever;

public class ConfigurationOperationFactory extends OperationFactory {
    private final StringRetriever provider3;
    private final ApnValidator store;
    private final ApnManager configuration;
    private final ApnIdMapping handler;

    @Inject
    public ConfigurationOperationFactory(ApnManager configuration, ApnIdMapping handler, StringRetriever provider3, EventLogger settings, ApnValidator store) {
        super(provider3, settings);
        this.configuration = configuration;
        this.handler = handler;
        this.provider3 = provider3;
        this.store = store;
    }

    @Override
    protected MessageSender createOperation() {
        return new ApnConfigTask(configuration, handler, provider3, getSettings(), store);
    }
}
