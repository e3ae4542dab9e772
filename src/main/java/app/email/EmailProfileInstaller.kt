/*
 * Applies, wipes or rolls back the stored email accounts by passing each email type's accounts to
 * the AccountPersister mapped to that type, and reports the results as EXCHANGE feature reports.
 * Every public entry point only queues a task on the execution pipeline, and that task runs
 * process with the chosen Operation. process reads all accounts from the registry, then handles
 * POP_IMAP, EXCHANGE and GMAIL in that order, and then trims the reports against the account ids
 * it collected. A wipe clears the registry and the id mapping only after its processing step has
 * run.
 */
package app.email

import app.feature.FeatureException
import app.feature.PayloadManager
import app.messagebus.MessageBus
import app.messagebus.MessageBusException
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.util2.KeyValueStore
import comm.messages.LogEventType
import com.google.inject.Inject
import email.EmailAccountIdMappingDao
import email.EmailType
import execution.Pipeline
import execution.SimpleTask
import net.quaritor.mobicontrol.ds.message.DsMessage
import net.quaritor.mobicontrol.reporting.FeatureReport
import net.quaritor.mobicontrol.reporting.FeatureReportService
import org.slf4j.LoggerFactory
import policy.feature.ApplyResult
import policy.feature.FeatureType

@Subscriber
class EmailProfileInstaller @Inject constructor(private val processorMapping: MutableMap<EmailType, AccountPersister>,
                                                private val emailConfigurationStorage: EmailAccountRegistry,
                                                private val emailAccountMappingStorage: EmailAccountIdMappingDao,
                                                private val executionPipeline: Pipeline,
                                                private val messageBus: MessageBus,
                                                private val featureReportService: FeatureReportService) : PayloadManager {

    /**
     * apply and the no-argument applyWithReporting both lead to the params overload with null, so
     * no success report for an empty apply is sent on this path.
     */
    override fun apply() {
        applyWithReporting()
    }

    override fun applyWithReporting() {
        applyWithReporting(null)
    }

    override fun rollback() {
        executionPipeline.execute(object : SimpleTask<Void, Throwable>() {
            override fun executeInternal() {
                process(Operation.ROLLBACK)
            }
        })
    }

    override fun sendPendingInstallationStatus() {
        featureReportService.reportPending(FeatureReport.newBuilder(FeatureType.EXCHANGE).build())
    }

    /**
     * The bus also calls this on the agent wipe topic, which routes it to a wipe with null params.
     */
    @Subscriptions(value = [(Subscription(value = "net.quaritor.mobicontrol.agentWipe"))])
    @Throws(FeatureException::class)
    override fun wipe() {
        wipeWithReporting()
    }

    override fun wipeWithReporting() {
        wipeWithReporting(null)
    }

    override fun applyWithReporting(params: KeyValueStore?) {
        executionPipeline.execute(object : SimpleTask<Void, Throwable>() {
            override fun executeInternal() {
                process(Operation.APPLY, params)
            }
        })
    }

    override fun wipeWithReporting(params: KeyValueStore?) {
        executionPipeline.execute(object : SimpleTask<Void, Throwable>() {
            override fun executeInternal() {
                process(Operation.WIPE, params)
                // The clearing runs after process, so the persisters and the report trimming still
                // see the accounts being wiped.
                emailConfigurationStorage.clearAll()
                emailAccountMappingStorage.deleteAll()
            }
        })
    }

    /**
     * Returns true if any type has at least one account. For example, {EXCHANGE: {}} gives false.
     */
    private fun hasConfigurations(allConfigurations: Map<EmailType, Map<String, EmailAccount2>>): Boolean {
        for (emailType in allConfigurations) {
            if (!emailType.value.isEmpty()) {
                return true
            }
        }
        return false
    }

    private fun process(operation: Operation, params: KeyValueStore? = null) {
        // The !! makes a null account map throw before any account is processed.
        val allConfigurations = emailConfigurationStorage.allAccounts!!
        // An apply with params and no accounts of any type still needs a SUCCESS report, because
        // the loop below would send none.
        if (!hasConfigurations(allConfigurations) && operation == Operation.APPLY && params != null) {
            // Report success status if received no configurations for "Apply" operation.
            val status = FeatureReport.newBuilder(FeatureType.EXCHANGE)
                .readFrom(params).withStatus(ApplyResult.SUCCESS).build()
            featureReportService.reportStatusNow(status, true)
        }
        for (emailType in servicesOf()) {
            val defaultProcessor = processorMapping[emailType]
            val configuration = allConfigurations[emailType]
            // A type without a mapped persister gets a report only if it has accounts: one FAILURE
            // report per account, then a FEATURE_NOT_SUPPORTED bus message. Only
            // MessageBusException is caught here.
            if (defaultProcessor == null) {
                log.warn("{} Could not find Processor for specified service '{}'.", operation.name, emailType.name)
                if (configuration != null && configuration.isNotEmpty()) {
                    try {
                        reportFailures(configuration, params)
                        messageBus.publish(DsMessage.create(emailType.name, LogEventType.FEATURE_NOT_SUPPORTED))
                    } catch (e: MessageBusException) {
                        log.error("- Unsupported feature report failed.", e)
                    }
                }
            } else {
                // A type missing from the map is skipped, but an empty map is still dispatched.
                configuration?.let { dispatch(operation, defaultProcessor, it, params) }
            }
        }
        // This runs for every operation, including after a failed dispatch, because
        // invokeProcessor does not rethrow.
        FeatureReportHelper.reportFeatures(featureReportService, allConfigurations)
    }

    private fun reportFailures(configuration: Map<String, EmailAccount2>,
                               params: KeyValueStore? = null) {
        for ((_, value) in configuration) {
            // Each value must be an EmailAccountEntry because it serves as the payload id source.
            // The container id is set to an empty string.
            val accountEntry = value as EmailAccountEntry
            val status = FeatureReport.newBuilder(FeatureType.EXCHANGE).readFrom(params)
                .withPayloadIdSource(accountEntry).withContainerId("").
                withStatus(ApplyResult.FAILURE).build()
            featureReportService.reportStatusNow(status, true)
        }
    }

    private enum class Operation {
        APPLY,
        WIPE,
        ROLLBACK
    }

    private object FeatureReportHelper {
        fun reportFeatures(featureReportService: FeatureReportService,
                           allConfigurations: Map<EmailType, Map<String, EmailAccount2>>) {
            // A set keeps each id once, even when two types share one.
            val serverIds = HashSet<String>()
            allConfigurations.also {
                val hashSet = it
                servicesOf().forEach {
                    val configuration = hashSet[it]
                    if (configuration != null) {
                        for ((_, value) in configuration) {
                            serverIds.add(value.id)
                        }
                    }
                }
            }
            // With no accounts at all, trimReports is not called.
            if (!serverIds.isEmpty()) {
                featureReportService.trimReports(FeatureType.EXCHANGE, serverIds)
            }
        }
    }

    companion object {
        /**
         * Builds a new list on each call. The order sets the processing order, and email types not
         * in the list are never processed or reported.
         */
        private fun servicesOf(): MutableList<EmailType> = mutableListOf(EmailType.POP_IMAP, EmailType.EXCHANGE, EmailType.GMAIL)

        private fun dispatch(operation: Operation, processor: AccountPersister, entries: Map<String, EmailAccount2>,
                             params: KeyValueStore?) {
            invokeProcessor(operation, processor, entries, params)
        }

        /**
         * Picks the persister call for the operation. A FeatureException is logged together with
         * the params instead of rethrown, so the remaining types and the report trimming still
         * run.
         */
        private fun invokeProcessor(operation: Operation, processor: AccountPersister,
                                    entries: Map<String, EmailAccount2>,
                                    params: KeyValueStore?) {
            try {
                when (operation) {
                    Operation.APPLY -> processor.applySettings(entries, params)
                    Operation.WIPE -> processor.store(entries)
                    Operation.ROLLBACK -> processor.delete(entries)
                }
            } catch (e: FeatureException) {
                log.error("Error thrown during calling '{}' operation for processor '{}', with reporting params: '{}'.", operation.name,
                    processor.javaClass.name, params, e)
            }
        }

        private val log = LoggerFactory.getLogger((EmailProfileInstaller::class.java))
    }

}
