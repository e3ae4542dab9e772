/*
 * Android bound service that lets other apps subscribe a callback with a command byte array,
 * remove a subscription and send raw buffers through the shared CommClient. onCreate creates the
 * binder and starts member injection asynchronously; each binder call injects synchronously if
 * commClient is still null, then verifies the caller with isCallerAllowed before acting. Callers
 * learn the outcome from return values: an empty id or -4 for a rejected caller, 0 for success,
 * and negative codes for send failures.
 */
package net.quaritor.comm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.inject.Injector;

import javax.inject.Inject;

import allowedapps.AllowedAppsRepository;
import allowedapps.AppPermission;
import app.certificate.PackageSignatureVerifier;
import app.certificate.WrappedMobiControlException;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import subscription.CallbackSubscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobicontrolCommMuxService extends Service {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobicontrolCommMuxService.class);

    @Inject
    private CommClient.Full commClient;
    @Inject
    private PackageSignatureVerifier callerVerificationService;
    @Inject
    private ApplicationManager applicationManager;
    @Inject
    private AllowedAppsRepository apiStorage;
    /**
     * Created in onCreate and returned for every bind; it is null before onCreate.
     */
    private IBinder commMuxStub;

    @Override
    public IBinder onBind(Intent intent) {
        return commMuxStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOGGER.debug("creating Comm Mux service");
        commMuxStub = new CommMuxBinder();
        // Injection may finish after the first binder calls arrive, which is why the binder
        // methods check commClient.
        InjectorAccess.getInjectorAsync((Injector injector) -> injector.injectMembers(this));
    }

    @Override
    public void onDestroy() {
        LOGGER.debug("quiting Comm Mux service");
        super.onDestroy();
    }

    class CommMuxBinder extends CommMuxService.CommMuxServiceStub {

        @Override
        public String sendCommand(byte[] command, CommMuxCallback mobicontrolCommCallback) {
            LOGGER.debug("connect callback {}, {}", command, mobicontrolCommCallback);
            // Falls back to synchronous injection when the asynchronous injection from onCreate
            // has not yet filled the fields.
            if (commClient == null) {
                InjectorAccess.getInjector().injectMembers(MobicontrolCommMuxService.this);
            }
            if (isCallerAllowed()) {
                final String packageName;
                // Binder.getCallingUid identifies the app making this IPC call. The first package
                // for that uid names the subscriber, or "Process" plus the caller's pid when no
                // package is found.
                final String[] packageNameArray = getPackageManager().getPackagesForUid(Binder.getCallingUid());
                if (packageNameArray != null && packageNameArray.length > 0) {
                    packageName = packageNameArray[0];
                } else {
                    packageName = "Process" + Binder.getCallingPid();
                }
                LOGGER.debug("connect from package: {}", packageName);
                // Returns the subscription id from the client; passing it to queryStatus removes
                // the subscription.
                return commClient.subscribeTypes(command, new CallbackSubscriber(mobicontrolCommCallback), packageName);
            }
            return "";
        }

        @Override
        public int queryStatus(String callbackStringId) {
            // Removes the subscriber with the given id; an unverified caller gets -4, otherwise
            // the result is 0.
            LOGGER.debug("disconnect callback {}", callbackStringId);
            if (commClient == null) {
                InjectorAccess.getInjector().injectMembers(MobicontrolCommMuxService.this);
            }
            if (!isCallerAllowed()) {
                return -4;
            }
            commClient.removeMuxSubscriber(callbackStringId);
            return 0;
        }

        @Override
        public int sendData(byte[] buffer, int offset, int size) {
            LOGGER.debug("send buffer {}, {}", buffer.length, size);
            if (commClient == null) {
                InjectorAccess.getInjector().injectMembers(MobicontrolCommMuxService.this);
            }
            if (!isCallerAllowed()) {
                return -4;
            }
            // -1 means sending failed with no current server, -2 that it failed while a server was
            // set, and 0 that it was sent.
            final boolean sent = commClient.getCommMessageSender().send(buffer, offset, size);
            if (!sent) {
                if (commClient.getCurrentServer() == null) {
                    return -1;
                }
                return -2;
            }
            return 0;
        }

        /**
         * Maps the calling uid to its packages, builds a signature matcher for
         * AppPermission.COMM_MUX and lets enforceUid throw on a mismatch; either exception type is
         * logged and turned into false.
         */
        private boolean isCallerAllowed() {
            try {
                final int uid = Binder.getCallingUid();
                callerVerificationService.enforceUid(uid,
                                                     apiStorage.createSignatureMatcher(applicationManager.getPackagesForUid(uid), AppPermission.COMM_MUX));
                return true;
            } catch (WrappedMobiControlException e) {
                LOGGER.error("Error verifying calling application", e);
                return false;
            } catch (SecurityException e) {
                LOGGER.error("Error checking Security:", e);
                return false;
            }
        }

    }
}
