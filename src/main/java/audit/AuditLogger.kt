package audit

import app.catalog.provider.CatalogSource
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class AuditLogger @Inject constructor(
    auditLogFileHandler: AuditLogWriter,
    private val config: AuditLoggerConfig,
    dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope
): AuditSink {

    private val logger = LoggerFactory.getLogger(AuditLogger::class.java)

    // Single-threaded dispatcher so file writes happen one at a time
    private val eventChannel = dispatcherProvider.io().limitedParallelism(1)

    /**
     * If initialize throws, the error is logged and a LogFileAuditSink is used instead, so a
     * failing initialize does not stop construction.
     */
    private val fileHandler: AuditLogWriter = try {
        auditLogFileHandler.initialize()
        auditLogFileHandler
    } catch (e: Exception) {
        logger.error("Failed to initialize Audit Logger file", e)
        LogFileAuditSink()
    }

    private fun shouldLog(auditEvent: AuditEvent): Boolean {
        // CRITICAL events cannot be disabled
        if (auditEvent.type.category == AuditCategory.CRITICAL) {
            return true
        }

        if (!config.isEnabled) {
            return false
        }

        // A category missing from enabledCategories is reported as an error, but its event is
        // still written.
        val category = config.enabledCategories.firstOrNull { categoryPair ->
            categoryPair.first == auditEvent.type.category
        } ?: run {
            logger.error("Event's category: '{}' not found in settings", auditEvent.type.category.categoryName)
            // fallback - message must be logged, so return with true
            return true
        }

        // Events with an UNDEFINED outcome pass regardless of which outcomes their category
        // enables.
        return category.second.contains(auditEvent.outcome) || auditEvent.outcome == AuditOutcome.UNDEFINED
    }

    override fun log(auditEvent: AuditEvent) {
        // If the event is not CRITICAL, we perform a global check for the
        // logging settings before attempting to write the event
        if (!config.isEnabled && auditEvent.type.category != AuditCategory.CRITICAL) {
            logger.debug("Audit logging is disabled, skip this event: {}", auditEvent)
            return
        }

        if (shouldLog(auditEvent)) {
            // log returns without waiting; the write runs later in appScope, one at a time on
            // eventChannel.
            appScope.launch {
                withContext(eventChannel) {
                    fileHandler.write(auditEvent)
                }
            }
        } else {
            logger.debug("Skipping this AuditEvent: {}", auditEvent)
        }
    }
}
