package app.esim

/**
 * The named-argument `copy` of [ESimOperationRecord] that the eSIM processor calls (written from
 * its callers: Kotlin names no argument of a Java method, and the record is Java here). Each
 * argument left out keeps the record's own value.
 */
fun ESimOperationRecord.copy(
    state: ESimOperationState = this.state,
    stateDetails: String = this.stateDetails,
    startedTimeMillis: Long? = this.startedTimeMillis,
): ESimOperationRecord =
    copy(state, eSimCommand, activationCode, switchAfterDownload, stateDetails, startedTimeMillis, serializationVersion)
