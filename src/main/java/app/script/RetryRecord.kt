package app.script

import kotlinx.serialization.Serializable

/**
 * A script command that was interrupted (the agent stopped while it ran), kept in the retry queue
 * (ScriptRetryQueue) so that it runs again after the next start: the command, its arguments, how
 * often it was retried, and when it was queued.
 */
@Serializable
data class RetryRecord(
    val command: String,
    val arguments: Array<String>,
    val retryCount: Int = 0,
    val queuedAt: Long = System.currentTimeMillis()
) {
    override fun equals(other: Any?): Boolean =
        other is RetryRecord && command == other.command && arguments.contentEquals(other.arguments) &&
            retryCount == other.retryCount && queuedAt == other.queuedAt

    override fun hashCode(): Int =
        ((command.hashCode() * 31 + arguments.contentHashCode()) * 31 + retryCount) * 31 + queuedAt.hashCode()
}
