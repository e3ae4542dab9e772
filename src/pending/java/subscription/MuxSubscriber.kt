package subscription

import filter.CertificateFilter
import observer.Observer
import app.serial.SerialBuffer

/** Stores information about a subscriber. */
internal data class MuxSubscriber(
    val handleTypes: Set<Int>,
    val callback: MuxCallback,
    val callerPackage: String,
    var filter: CertificateFilter? = null,
    var observer: Observer<SerialBuffer>? = null
) {

    /**
     * Only the caller package is printed, so logs never dump the callback, filter or observer.
     */
    override fun toString(): String = "Subscriber [$callerPackage]"
}
