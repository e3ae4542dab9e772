package enrollment.modules;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import javax.net.ssl.SSLException;

import app.auth2.AttestationFailedException;
import app.auth2.DeviceNotSupportedException;
import app.auth2.EnrollmentNotAllowedException;
import app.auth2.InvalidResponseException;
import app.auth2.PlayIntegrityConfig;
import app.auth2.ServerUnavailableException;
import app.auth2.TokenExpiredException;
import app.auth2.ViewConfig;
import app.enrollment.mapper.WebViewConfigMapper;
import app.provisioning.model.ErrorCodes;
import certificates.CredentialVerifier;
import enrollment.termsandconditions.AcceptedTermsStore;
import enrollment.termsandconditions.TallaZoTermsAndConditionRepositoryImp;
import enrollment.termsandconditions.TermsAndConditionsRepository;
import enrollment6.NetworkManager;
import enrollment6.TermsAndConditionHttpNetworkManager;
import enrollment9.ApiKeyHandler;
import enrollment9.AttestationFailedHandler;
import enrollment9.DeviceNotSupportedHandler;
import enrollment9.EnrollmentNotAllowedHandler;
import enrollment9.OAuthConfigHandler;
import enrollment9.ProvisioningTokenHandler;
import enrollment9.ServerTokenHandler;
import enrollment9.TermsAndConditionsHandler;
import app.enrollment.mapper.ErrorPageMapper;
import app.enrollment.mapper.ErrorViewMapper;
import app.enrollment.mapper.GenericViewMapper;
import app.enrollment.mapper.PlayIntegrityPageMapper;
import app.enrollment.mapper.PlayIntegrityStepMapper;
import app.enrollment.mapper.SslExceptionMapper;
import app.enrollment.mapper.SslHandshakeErrorMapper;
import app.enrollment.mapper.UnexpectedEnrollmentFlowViewMapper;
import app.enrollment.mapper.UnexpectedEnrollmentViewMapper;
import app.enrollment.mapper.UnexpectedProvisioningViewMapper;
import app.error.ConfigurationException;
import app.provisioning.navigation.RetainedInstanceFragment;
import errorhandling.ExceptionHandler;
import errorhandling.ExceptionMapper;
import errorhandling.ThrowableExceptionHandler;
import fetch.error.FetchException;
import app.enrollment.mapper.EmptyViewMapper;
import errorhandling.SpecificExceptionHandler;
import app.attestation2.AttestationFlowHandler;
import app.attestation2.DeviceIdChangeHandler;
import app.attestation2.DeviceNameChangeHandler;
import app.auth2.DeviceIdChangedException;
import app.auth2.DeviceRenamedException;
import app.net.RemoteFetcher;
import app.net.TokenRequestManager;
import content.fetch.ContentFetcher;
import content.fetch.TallaZoAuthenticationRepositoryImpl;
import enrollment.auth.AuthenticationService;
import enrollment.deviceinfo.TallaZoDeviceInfoRepositoryImp;
import enrollment.organizationid.IdentityLookup;
import enrollment.organizationid.TallaZoOrganizationIdHttpNetworkManager;
import tallazo.TallaZoApi;
import tallazo.TallaZoClient;
import app.auth2.AttestationRequest;
import app.auth2.EnrollmentException;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.provisioning.navigation.ActivityNavigatorFactory;
import app.provisioning.navigation.NavigatorFactory;
import enrollment.cycleprotection.EnrollmentExceptionRouter;
import enrollment.deviceinfo2.DeviceIdentityProvider;
import enrollment.deviceinfo2.TallaZoDeviceHardwareInfoLocalProvider;
import enrollment.restful.network.ConnectivityWrapperNetworkManager;
import enrollment.restful.network.DsNetworkManager;
import enrollment.restful.network.EnrollmentNetworkManager;
import enrollment.restful.network.HttpEnrollmentNetworkManager;
import enrollment3.TallaZoRepository;
import enrollment3.TallaZoRepositoryImpl;
import enrollment4.DeviceEnrollmentInfoProvider;
import enrollment4.DeviceEventAdapter;
import enrollment4.EnrollmentInfoProvider;
import enrollment4.EnrollmentService;
import enrollment4.EnrollmentServiceImpl;
import enrollment4.EnrollmentSuccessNotifier;
import enrollment7.EnrollmentErrorHandler;
import update.pipeline.UpdateProcessor;
import update.pipeline.UpdateRecoveryHandler;

/**
 * The restful (TallaZo) enrolment's repository and what it stands on (written: the first commit
 * binds these interfaces in no module that stands in its tree). Each interface gets the one class
 * of the tree that implements it; the screen's navigator is the plain activity navigator. The
 * recovery of an enrolment exception (UpdateRecoveryHandler, which CycleProtectionExceptionHandler
 * guards against loops) is EnrollmentExceptionRouter over the handlers whose needs are bound: the
 * attestation request, the changed device id and the renamed device (their AuthenticationService is
 * TallaZoDeviceInfoRepositoryImp). The web sign-in's token exchange (ContentFetcher, RemoteFetcher,
 * TallaZoApi) serves TallaZoAuthProcessor. The screen's views of a failure are
 * SpecificExceptionHandler (enrolment exceptions) and ThrowableExceptionHandler (other failures) over
 * the mappers that stand. The server's error codes (ErrorCodes) key EnrollmentErrorHandler's map: each
 * code to the handler of the same meaning; a code without one is an UnknownEnrollmentException
 * carrying it. A refusal for terms and conditions shows them (WebViewConfigMapper).
 * Play services missing at the attestation (FetchException) shows the Play services step (EmptyViewMapper).
 */
@ManagedModes
@ModuleId("enrollment-restful")
public class RestfulEnrollmentModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(TallaZoRepository.class).to(TallaZoRepositoryImpl.class);
        bind(EnrollmentNetworkManager.class).to(HttpEnrollmentNetworkManager.class);
        bind(DsNetworkManager.class).to(ConnectivityWrapperNetworkManager.class);
        bind(EnrollmentService.class).to(EnrollmentServiceImpl.class);
        bind(EnrollmentInfoProvider.class).to(DeviceEnrollmentInfoProvider.class);
        bind(DeviceEventAdapter.class).to(EnrollmentSuccessNotifier.class);
        bind(DeviceIdentityProvider.class).to(TallaZoDeviceHardwareInfoLocalProvider.class);
        bind(AuthenticationService.class).to(TallaZoDeviceInfoRepositoryImp.class);
        bind(IdentityLookup.class).to(TallaZoOrganizationIdHttpNetworkManager.class);
        bind(ContentFetcher.class).to(TallaZoAuthenticationRepositoryImpl.class);
        bind(RemoteFetcher.class).to(TokenRequestManager.class);
        bind(TallaZoApi.class).to(TallaZoClient.class);

        bind(NavigatorFactory.class).to(ActivityNavigatorFactory.class);

        bind(UpdateRecoveryHandler.class).to(EnrollmentExceptionRouter.class);
        MapBinder<Class<? extends EnrollmentException>, UpdateProcessor> recoveries = MapBinder.newMapBinder(binder(),
                new TypeLiteral<Class<? extends EnrollmentException>>() {}, TypeLiteral.get(UpdateProcessor.class));
        recoveries.addBinding(AttestationRequest.class).to(AttestationFlowHandler.class);
        recoveries.addBinding(DeviceIdChangedException.class).to(DeviceIdChangeHandler.class);
        recoveries.addBinding(DeviceRenamedException.class).to(DeviceNameChangeHandler.class);

        bind(new TypeLiteral<ExceptionHandler<EnrollmentException>>() {}).to(SpecificExceptionHandler.class);
        MapBinder<Class<? extends EnrollmentException>, ExceptionMapper<? extends EnrollmentException, ? extends RetainedInstanceFragment>> views =
                MapBinder.newMapBinder(binder(), new TypeLiteral<Class<? extends EnrollmentException>>() {},
                        new TypeLiteral<ExceptionMapper<? extends EnrollmentException, ? extends RetainedInstanceFragment>>() {});
        views.addBinding(AttestationRequest.class).to(PlayIntegrityPageMapper.class);
        views.addBinding(TokenExpiredException.class).to(ErrorPageMapper.class);
        views.addBinding(ServerUnavailableException.class).to(ErrorViewMapper.class);
        views.addBinding(DeviceNotSupportedException.class).to(GenericViewMapper.class);
        views.addBinding(PlayIntegrityConfig.class).to(PlayIntegrityStepMapper.class);
        views.addBinding(EnrollmentNotAllowedException.class).to(UnexpectedEnrollmentFlowViewMapper.class);
        views.addBinding(AttestationFailedException.class).to(UnexpectedEnrollmentViewMapper.class);
        views.addBinding(InvalidResponseException.class).to(UnexpectedProvisioningViewMapper.class);
        views.addBinding(ViewConfig.class).to(WebViewConfigMapper.class);

        bind(new TypeLiteral<ExceptionHandler<Throwable>>() {}).to(ThrowableExceptionHandler.class);
        MapBinder<Class<? extends Throwable>, ExceptionMapper<? extends Throwable, ? extends RetainedInstanceFragment>> errorViews =
                MapBinder.newMapBinder(binder(), new TypeLiteral<Class<? extends Throwable>>() {},
                        new TypeLiteral<ExceptionMapper<? extends Throwable, ? extends RetainedInstanceFragment>>() {});
        errorViews.addBinding(SSLException.class).to(SslExceptionMapper.class);
        errorViews.addBinding(ConfigurationException.class).to(SslHandshakeErrorMapper.class);
        errorViews.addBinding(FetchException.class).to(EmptyViewMapper.class);

        MapBinder<String, EnrollmentErrorHandler.ResponseHandler<? extends EnrollmentException>> refusals =
                MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {},
                new TypeLiteral<EnrollmentErrorHandler.ResponseHandler<? extends EnrollmentException>>() {});
        refusals.addBinding(ErrorCodes.termsAndConditionsNotAccepted).to(TermsAndConditionsHandler.class);
        refusals.addBinding(ErrorCodes.safetyNetAttestationRequired).to(ApiKeyHandler.class);
        refusals.addBinding(ErrorCodes.safetyNetAttestationFailed).to(AttestationFailedHandler.class);
        refusals.addBinding(ErrorCodes.authenticationRequired).to(OAuthConfigHandler.class);
        refusals.addBinding(ErrorCodes.deviceIdChange).to(ProvisioningTokenHandler.class);
        refusals.addBinding(ErrorCodes.deviceNameChange).to(ServerTokenHandler.class);
        refusals.addBinding(ErrorCodes.nonAndroidEnterpriseDevice).to(DeviceNotSupportedHandler.class);
        refusals.addBinding(ErrorCodes.deviceCanNotBeEnrolledWithTheRule).to(EnrollmentNotAllowedHandler.class);

        bind(TermsAndConditionsRepository.class).to(TallaZoTermsAndConditionRepositoryImp.class);
        bind(NetworkManager.class).to(TermsAndConditionHttpNetworkManager.class);
        bind(CredentialVerifier.class).to(AcceptedTermsStore.class);
    }
}
