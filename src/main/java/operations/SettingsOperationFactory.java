/*
 * Supplies a new ConnectivityCheckTask per command from the connectivity state, the string
 * retriever and the event logger; the base class chains one such task for each command in the
 * batch.
 */
package operations;

import com.google.inject.Inject;

import app.events2.MessageSender;
import app.enrollment5.ConnectivityCheckTask;
import app.netinfo.ConnectivityState;

import eventlog.EventLogger;
import strings.StringRetriever;

public class SettingsOperationFactory extends OperationFactory {
    private final StringRetriever provider6;
    private final ConnectivityState settingsSource;

    @Inject
    public SettingsOperationFactory(ConnectivityState settingsSource, StringRetriever provider6, EventLogger settings) {
        super(provider6, settings);
        this.settingsSource = settingsSource;
        this.provider6 = provider6;
    }

    @Override
    protected MessageSender createOperation() {
        return new ConnectivityCheckTask(settingsSource, provider6, getSettings());
    }
}
