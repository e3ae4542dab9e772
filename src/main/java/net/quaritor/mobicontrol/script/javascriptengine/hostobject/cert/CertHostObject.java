/*
 * Registers a JavaScript host object named "cert" through the injectable base class, passing it
 * the Guice-supplied map of host object providers. Its one scripted member is the certificate
 * class prototype, held in a public field marked as a JavaScript class and reached through the
 * plain getter and setter below.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cert;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;

public final class CertHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "cert";

    /**
     * The constructor never assigns this public field, so the getter returns null until the setter
     * or another writer fills it.
     */
    @JavaScriptClass
    public CertificateClassPrototypeHostObject certificateClassPrototypeHostObject;

    @Inject
    public CertHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
    }

    public final CertificateClassPrototypeHostObject getCertificateClassPrototypeHostObject() {
        return certificateClassPrototypeHostObject;
    }

    public final void setCertificateClassPrototypeHostObject(final CertificateClassPrototypeHostObject certificateClassPrototypeHostObject) {
        this.certificateClassPrototypeHostObject = certificateClassPrototypeHostObject;
    }
}
