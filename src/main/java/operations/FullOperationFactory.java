/*
 * Supplies a new WifiConfigTask per command, combining the profile handler factory, Wi-Fi
 * controller, optional proxy manager, certificate repository, certificate request factory, string
 * retriever, Wi-Fi event reporter and the base-class event logger.
 */
package operations;

import com.google.inject.Inject;

import certificate.CertificateRequestFactory;
import certificate.CertificateRepository3;

import wifi.profile.ProfileHandlerFactory;

import wifi.WifiEventReporter;
import wifi.WifiProxyManager2;
import wifi.WifiController;

import app.enrollment5.WifiConfigTask;
import app.events2.MessageSender;

import eventlog.EventLogger;
import strings.StringRetriever;

public class FullOperationFactory extends OperationFactory {
    private final WifiController source;
    private final ProfileHandlerFactory gateway;
    private final CertificateRequestFactory validator;
    private final CertificateRepository3 resolver;
    private final StringRetriever provider15;
    private final WifiEventReporter options;

    /**
     * Guice fills this optional field after the constructor runs and leaves it null when no
     * WifiProxyManager2 is bound, so WifiConfigTask may receive null here.
     */
    @Inject(optional = true)
    private WifiProxyManager2 optionalSource;

    @Inject
    public FullOperationFactory(ProfileHandlerFactory gateway, WifiController source, EventLogger settings, CertificateRepository3 resolver, CertificateRequestFactory validator, StringRetriever provider15, WifiEventReporter options) {
        super(provider15, settings);
        this.gateway = gateway;
        this.source = source;
        this.resolver = resolver;
        this.validator = validator;
        this.provider15 = provider15;
        this.options = options;
    }

    @Override
    protected MessageSender createOperation() {
        return new WifiConfigTask(gateway, source, optionalSource, getSettings(), resolver, validator, provider15, options);
    }
}
