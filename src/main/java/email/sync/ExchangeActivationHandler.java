/*
 * Base for handlers that wait for an exchange account to activate and then record the outcome.
 * Subclasses supply startListening and stopListening. onActivationResult stops listening first. On
 * SUCCESS it marks exchange as configured, posts an info message on the bus, stores an id mapping
 * for the account and clears its pending action. For every result it stores an EXCHANGE feature
 * report, reports payload install status unless the result is UNDEFINED, and flushes the reports.
 */
package email.sync;

import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import app.exchange.ExchangeAccounts;
import app.prefs.AfwPreferences;
import app.messagebus.MessageBus;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import comm.messages.LogEventType;
import email.EmailAccountIdMappingDao;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;
import email.pending.EmailPendingActionManager;
import strings.StringKey;
import strings.StringRetriever;
import installation.EventReporter;
import installation.InstallableType;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExchangeActivationHandler {
    private static final Logger log = LoggerFactory.getLogger(ExchangeActivationHandler.class);

    private final AfwPreferences afwPreferences;
    private final FeatureReportService featureReportService;
    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;
    private final EmailAccountIdMappingDao mappingStorage;
    private final EmailPendingActionManager notificationManager;
    private final StringRetriever stringRetriever;
    private final EventReporter installationStatusNotifier;

    public ExchangeActivationHandler(AfwPreferences afwPreferences, FeatureReportService featureReportService,
                                     MessageBus messageBus, BusMessageFactory dsMessageMaker,
                                     EmailAccountIdMappingDao mappingStorage, EmailPendingActionManager notificationManager,
                                     StringRetriever stringRetriever,
                                     EventReporter installationStatusNotifier) {
        this.afwPreferences = afwPreferences;
        this.featureReportService = featureReportService;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.mappingStorage = mappingStorage;
        this.notificationManager = notificationManager;
        this.stringRetriever = stringRetriever;
        this.installationStatusNotifier = installationStatusNotifier;
    }

    public void onActivationResult(ExchangeAccount2 account, ApplyResult result) {
        // Stopping first keeps later account updates from delivering a second result for the same
        // activation.
        stopListening();
        // Only SUCCESS sets this, so install status is reported as false for FAILURE and for any
        // other result that is not UNDEFINED.
        boolean didApply = false;

        if (result == ApplyResult.SUCCESS) {
            didApply = true;
            afwPreferences.setExchangeConfigured(true);

            messageBus.sendMessage(dsMessageMaker
                    .createMessageWithLevel(
                            stringRetriever.getString(StringKey.AFW_EXCHANGED_CONFIGURED),
                            LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
            // Saves a mapping built from the activated account so it can be looked up by id later.
            mappingStorage.insert(ExchangeAccounts.createAccount(account));
            notificationManager.removeAction(account.getId());
            log.debug("Afw exchange account activation success");

        } else if(result == ApplyResult.FAILURE) {
            log.debug("Afw exchange account activation failed");
        }

        // Built for every result, FAILURE and UNDEFINED included. The account id is the param and
        // the container id is fixed at "0".
        featureReportService.storeReport(FeatureReport.newBuilder(FeatureType.EXCHANGE)
                .withPayloadIdSource(account)
                .withParam(account.getId())
                .withContainerId("0")
                .withStatus(result)
                .build());

        // UNDEFINED skips the install status, but the feature report above is still stored and
        // flushed.
        if(result != ApplyResult.UNDEFINED) {
            installationStatusNotifier.notifyStatus(InstallableType.PAYLOAD, account.getPayloadId(), didApply);
        }

        //Flush the feature report immediately
        featureReportService.flush();
    }

    public abstract void stopListening();

    public abstract void startListening(FullExchangeAccount exchangeAccount);

}
