/*
 * Binds to the lockdown service in the net.quaritor.snap package and forwards each snap operation
 * to it as a binder call, passing RemoteException to the caller. Two callback objects are created
 * once per instance. The install-status listener forwards install status to the
 * SnapStatusNotifier. The enrollment callback reports the enrollment response, then stores the
 * resulting enrollment status with a callback that asks the message bus for device info.
 * listenerActive makes registerEventListener set the status listener only once, until the service
 * disconnects or an agent wipe message arrives. Every operation goes through getSnapService, which
 * obtains the service from ServiceConnector for an explicit intent.
 */
package app.snap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;

import app.control.ServiceConnector;

import snap.enrollment.SnapEnrollmentStatus;
import snap.enrollment.SnapEnrollmentStatusStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.snap.install.SnapAppInstallCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.lockdown2.LockdownService;
import app.lockdown2.LockdownStateCallback;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload;
import net.quaritor.snap.mcconnect.response.AIDLResponse;
import net.quaritor.snap.mcconnect.response.AIDLResponseError;
import net.quaritor.snap.mcconnect.response.InstalledSnapAppsResponse;
import net.quaritor.snap.mcconnect.response.IsSnapAppInstalledResponse;
import net.quaritor.snap.mcconnect.response.SnapAppInstallStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import app.util2.TimeOutFactory;

@Subscriber
public final class SnapServiceConnection extends ServiceConnector<LockdownService> {
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private final SnapStatusNotifier eventHandler;
    private final SnapEnrollmentStatusStorage enrollmentStorage;
    private final MessageBus messageBus;
    /**
     * True once the status listener has been set; cleared on disconnect and on agent wipe so that
     * the next registerEventListener call sets it again.
     */
    private final AtomicBoolean listenerActive;
    /**
     * Both callback objects are created in the constructor and reused for every registration, so
     * the service is always handed the same objects.
     */
    private final UnifiedEventListener snapUnifiedEvent;
    private final EnrollmentCallback enrollmentCallback;

    static {
        Logger loggerGetLogger = LoggerFactory.getLogger(SnapServiceConnection.class);
        Intrinsics.checkNotNullExpressionValue(loggerGetLogger, "getLogger(...)");
        logger = loggerGetLogger;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    @Inject
    public SnapServiceConnection(Context context, TimeOutFactory timeOutFactory, SnapStatusNotifier snapUnifiedEventHandler, SnapEnrollmentStatusStorage snapEnrollmentStorage, MessageBus messageBus) {
        super(context, timeOutFactory);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(timeOutFactory, "timeOutFactory");
        Intrinsics.checkNotNullParameter(snapUnifiedEventHandler, "snapUnifiedEventHandler");
        Intrinsics.checkNotNullParameter(snapEnrollmentStorage, "snapEnrollmentStorage");
        Intrinsics.checkNotNullParameter(messageBus, "messageBus");
        this.eventHandler = snapUnifiedEventHandler;
        this.enrollmentStorage = snapEnrollmentStorage;
        this.messageBus = messageBus;
        this.listenerActive = new AtomicBoolean(false);
        this.snapUnifiedEvent = new UnifiedEventListener();
        this.enrollmentCallback = new EnrollmentCallback();
    }

    private final boolean isListenerActive() {
        return this.listenerActive.get();
    }

    private final void setListenerActive(boolean b) {
        this.listenerActive.set(b);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The base class handles the disconnect first; clearing the flag afterwards lets the next
        // registerEventListener call set the listener again.
        super.onServiceDisconnected(name);
        setListenerActive(false);
    }

    /**
     * Unlike registerEventListener this has no guard, so each call sets the enrollment callback
     * again.
     */
    public final void registerEnrollmentCallback() throws RemoteException {
        getSnapService().setLockdownCallback(this.enrollmentCallback);
    }

    public final void registerEventListener() {
        if (isListenerActive()) {
            return;
        }
        getSnapService().setStatusListener(this.snapUnifiedEvent);
        setListenerActive(true);
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public final void onAgentWipe() {
        setListenerActive(false);
    }

    /**
     * Requested through the callbacks handed to the enrollment storage, for failed enrollments as
     * well as successful ones.
     */
    private final void sendDeviceInfoRequest() {
        this.messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
    }

    public final void updateAppDetails(SnapAppDetails snapAppDetails) throws RemoteException {
        Intrinsics.checkNotNullParameter(snapAppDetails, "snapAppDetails");
        getSnapService().installSnapApp(snapAppDetails);
    }

    public final void refreshSnapState() throws RemoteException {
        getSnapService().startLockdown();
    }

    /**
     * A failed response is logged at debug level and yields CollectionsKt.emptyList() instead of an exception; only
     * binder errors propagate.
     */
    public final List<SnapAppDetails> getInstalledSnapApps() throws RemoteException {
        InstalledSnapAppsResponse response = getSnapService().getInstalledSnapApps();
        if (response.isSuccess()) {
            return response.getResult();
        }
        AIDLResponseError error = response.getError();
        logger.debug("Failed to fetch snap installation list. Error: " + (error != null ? error.getMessage() : null));
        return CollectionsKt.emptyList();
    }

    public final void applyLockdownProfile(LockdownProfilePayload lockdownProfilePayload) throws RemoteException {
        Intrinsics.checkNotNullParameter(lockdownProfilePayload, "lockdownProfilePayload");
        getSnapService().applyLockdownProfile(lockdownProfilePayload);
    }

    public final boolean isSnapEnabled() throws RemoteException {
        return getSnapService().isLockdownEnabled();
    }

    public final SnapAppDetails getAppDetails(String appGuid) throws RemoteException {
        Intrinsics.checkNotNullParameter(appGuid, "appGuid");
        return getSnapService().getSnapAppDetails(appGuid);
    }

    /**
     * A failed response returns false, the same as an app that is not installed, and is not
     * logged; versionId is not null-checked and is passed as given.
     */
    public final boolean isAppInstalled(String appGuid, String versionId) throws RemoteException {
        Intrinsics.checkNotNullParameter(appGuid, "appGuid");
        IsSnapAppInstalledResponse response = getSnapService().checkSnapAppInstalled(appGuid, versionId);
        if (response.isSuccess()) {
            return response.getResult();
        }
        return false;
    }

    /**
     * Only appGuid is not null-checked, and the service call takes the arguments in the order
     * eventData, versionId, appGuid, not in this method's order.
     */
    public final void reportEvent(String appGuid, String versionId, String eventData) throws RemoteException {
        Intrinsics.checkNotNullParameter(versionId, "versionId");
        Intrinsics.checkNotNullParameter(eventData, "eventData");
        getSnapService().addSnapAppRule(eventData, versionId, appGuid);
    }

    public final void applyAppLists(List<SnapAppDetails> snapAppList, List<SnapAppDetails> disabledAppList) throws RemoteException {
        Intrinsics.checkNotNullParameter(snapAppList, "snapAppList");
        Intrinsics.checkNotNullParameter(disabledAppList, "disabledAppList");
        getSnapService().applyAppPolicy(snapAppList, disabledAppList);
    }

    public final void resetSnapState() throws RemoteException {
        getSnapService().disableLockdown();
    }

    public final void clearEnrollment() throws RemoteException {
        getSnapService().clearLockdownProfile();
    }

    /**
     * Turns the binder received by ServiceConnector into the LockdownService interface through the
     * stub's asInterface.
     */
    @Override
    protected LockdownService getFromBinder(IBinder binder) {
        Intrinsics.checkNotNullParameter(binder, "binder");
        LockdownService lockdownService = LockdownService.LockdownStub.asInterface(binder);
        Intrinsics.checkNotNullExpressionValue(lockdownService, "asInterface(...)");
        return lockdownService;
    }

    public final LockdownService getSnapService() {
        try {
            // Setting both the action and the package makes this an explicit intent that can only
            // resolve to a service in net.quaritor.snap.
            Intent intent = new Intent("net.quaritor.snap.MCLockdownService");
            intent.setPackage("net.quaritor.snap");
            LockdownService lockdownService = getService(intent);
            Intrinsics.checkNotNullExpressionValue(lockdownService, "getService(...)");
            return lockdownService;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs when the service reports an install status and only forwards that status to the
     * notifier.
     */
    public final class UnifiedEventListener extends SnapAppInstallCallback.SnapAppInstallCallbackStub {
        @Override
        public void onInstallStatus(SnapAppInstallStatus snapAppInstallStatus) {
            SnapServiceConnection.access$getEventHandler$p(SnapServiceConnection.this).reportInstallStatus(snapAppInstallStatus);
        }
    }

    /**
     * Both outcomes store an enrollment status and send the same device-info request; only the
     * stored status differs.
     */
    public final class EnrollmentCallback extends LockdownStateCallback.LockdownStateCallbackStub {
        private static final Unit requestDeviceInfoAfterEnrolled(SnapServiceConnection snapServiceConnection) {
            SnapServiceConnection.access$sendDeviceInfoRequest(snapServiceConnection);
            return Unit.INSTANCE;
        }

        private static final Unit requestDeviceInfoAfterFailure(SnapServiceConnection snapServiceConnection) {
            SnapServiceConnection.access$sendDeviceInfoRequest(snapServiceConnection);
            return Unit.INSTANCE;
        }

        @Override
        public void onEnroll(AIDLResponse aidl) {
            // The notifier receives the response even when it is null; only the storage step is
            // skipped for null, with an info log instead.
            SnapServiceConnection.access$getEventHandler$p(SnapServiceConnection.this).reportEnrollmentResponse(aidl);
            if (aidl != null) {
                final SnapServiceConnection snapServiceConnection = SnapServiceConnection.this;
                if (aidl.isSuccessful()) {
                    SnapServiceConnection.access$getEnrollmentStorage$p(snapServiceConnection).store(SnapEnrollmentStatus.ENROLLED, () -> requestDeviceInfoAfterEnrolled(snapServiceConnection));
                    return;
                }
                SnapServiceConnection.access$getEnrollmentStorage$p(snapServiceConnection).store(SnapEnrollmentStatus.ENROLLMENT_FAILED, () -> requestDeviceInfoAfterFailure(snapServiceConnection));
                return;
            }
            SnapServiceConnection.access$getLogger$cp().info("Skip notify for snap enrollment status since response is null");
        }
    }

    /**
     * These static accessors give the nested callback classes access to the outer class's private
     * logger, fields and method.
     */
    public static final Logger access$getLogger$cp() {
        return logger;
    }

    public static final SnapEnrollmentStatusStorage access$getEnrollmentStorage$p(SnapServiceConnection $this) {
        return $this.enrollmentStorage;
    }

    public static final SnapStatusNotifier access$getEventHandler$p(SnapServiceConnection $this) {
        return $this.eventHandler;
    }

    public static final void access$sendDeviceInfoRequest(SnapServiceConnection $this) {
        $this.sendDeviceInfoRequest();
    }
}
