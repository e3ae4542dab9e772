package certificate;

import com.google.inject.AbstractModule;

/**
 * Base of the "cert-restriction" modules: each binds the certificate installation restriction
 * setting (BooleanSetting) to the class that enforces it on its devices.
 */
public abstract class CertificateRestrictionModule extends AbstractModule {

    @Override
    protected void configure() {
        bindRestrictionPolicy();
    }

    abstract void bindRestrictionPolicy();
}
