/*
 * Exposes a CertificateInfo2 to scripts as a read-only JavaScript Certificate object whose
 * expiryDate and serialNumber getters read straight from the wrapped value. Instances come only
 * from the one-argument constructor, because the annotated no-argument one is hidden and throws.
 * Equality and hashing follow the wrapped certificate, so wrappers of equal certificates compare
 * equal.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cert

import certificate.CertificateInfo2
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter
import java.util.Date

class CertificateClassHostObject : BaseClassHostObject {

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "Certificate"
    }

    /**
     * Only the one-argument constructor assigns this, and the other constructor throws before
     * returning, so no finished instance holds it unset.
     */
    private lateinit var certificate: CertificateInfo2


    @JavaScriptConstructor(hidden = true)
    constructor(): super(JAVASCRIPT_CLASS_NAME) {
        throw IllegalStateException("This hidden constructor should never be called")
    }

    constructor(certificate: CertificateInfo2): super(JAVASCRIPT_CLASS_NAME) {
        this.certificate = certificate
    }

    @get:JavaScriptGetter("expiryDate")
    val expiryDate: Date
        get() {
            return certificate.expiry
        }

    @get:JavaScriptGetter("serialNumber")
    val serialNumber: String
        get() {
            return certificate.serial
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CertificateClassHostObject
        return certificate == other.certificate
    }

    override fun hashCode(): Int {
        return certificate.hashCode()
    }

}
