package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cert;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "Certificate" objects that the certificate and Wi-Fi namespaces hand to scripts.
 */
public final class CertificateClassPrototypeHostObject extends BaseClassPrototypeHostObject<CertificateClassHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = CertificateClassHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public CertificateClassPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(CertificateClassHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
