/*
 * Gives subclasses a bound service whose binder is made once in onCreate, plus checks on who is
 * calling it. onCreate builds the binder through the subclass's createBinder and then requests
 * dependency injection asynchronously. The verifier, repository and application manager fields may
 * therefore still be null when the first call arrives. Both check methods read the calling UID
 * from Binder, so they belong inside binder method calls. They turn a missing verifier or a caught
 * verification exception into false rather than throwing.
 */
package net.quaritor.mobicontrol.apiservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.certificate.PackageSignatureVerifier;
import app.certificate.WrappedMobiControlException;

import javax.inject.Inject;

import allowedapps.AllowedAppsRepository;
import allowedapps.AppPermission;

import app.function.Predicate2;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base service whose binder API is only served to verified callers.
 */
public abstract class BaseApiService extends Service {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseApiService.class);

    private IBinder binder;

    @Inject
    private PackageSignatureVerifier callerVerificationService;
    @Inject
    public ApplicationManager applicationManager;
    @Inject
    private AllowedAppsRepository apiStorage;

    public final ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public final void setApplicationManager(ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    /**
     * Returns true only when enforceUid returns without throwing. WrappedMobiControlException and
     * SecurityException are logged and yield false.
     */
    public final boolean isVerifiedCaller(AppPermission permission) {
        boolean isVerified = false;
        try {
            // Binder.getCallingUid gives the UID of the process behind the current incoming
            // transaction; called outside one, it gives this process's own UID.
            int uid = Binder.getCallingUid();
            PackageSignatureVerifier packageSignatureVerifier = callerVerificationService;
            // Any dependency still missing because injection has not finished denies the call
            // instead of throwing.
            if (packageSignatureVerifier == null || apiStorage == null || getApplicationManager() == null) {
                return false;
            }
            // The matcher is built from every package registered under the calling UID and from
            // the requested permission, and is then handed to enforceUid for the signature check.
            Predicate2 matcher = apiStorage.createSignatureMatcher(getApplicationManager().getPackagesForUid(uid), permission);
            // Check whether the caller uses a signing certificate that's in the repository.
            packageSignatureVerifier.enforceUid(uid, matcher);
            isVerified = true;
        } catch (WrappedMobiControlException e) {
            LOGGER.error("Error verifying calling application", e);
        } catch (SecurityException e) {
            LOGGER.error("Error checking Security:", e);
        }
        return isVerified;
    }

    public final boolean isVerifiedSotiCaller() {
        boolean isVerified = false;
        try {
            PackageSignatureVerifier packageSignatureVerifier = callerVerificationService;
            // A verifier not yet injected leaves the result false. Only SecurityException is
            // caught here, so other unchecked exceptions from enforceCallingUid reach the caller.
            if (packageSignatureVerifier != null) {
                packageSignatureVerifier.enforceCallingUid();
                isVerified = true;
            }
        } catch (SecurityException e) {
            LOGGER.error("Error checking Security:", e);
        }
        return isVerified;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the single binder created in onCreate, so every client that binds shares one
        // instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder exists before injection runs, which is why the verification methods must
        // tolerate null fields.
        binder = createBinder();
        InjectorAccess.getInjectorAsync((injector) ->
                injector.injectMembers(this)
        );
    }

    public abstract IBinder createBinder();

    public static final BaseApiServiceCompanion Companion = new BaseApiServiceCompanion();

    /*
     * Companion object for {@link BaseApiService} class.
     */
    public static final class BaseApiServiceCompanion {
        private BaseApiServiceCompanion() {
        }
    }
}
