package remotedisplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;

import executors.ExecutorQualifier;
import app.remotecontrol.RcSettings;
import app.remotedisplay.RemoteDisplayService;
import app.service.ServiceException;
import app.signature.PackageSignatureProvider;
import app.util2.TimeOutFactory;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers with the remote display service once authentication succeeds and asks it to suppress
 * its remote-control dialog. The outcome is recorded through RcSettings.
 */
public class ZebraRemoteDisplayAuthenticator extends BaseZebraService<RemoteDisplayService> {
    private static final String SERVICE_CLASS_NAME = "com.zebra.remotedisplayservice.RemoteDisplayService";
    private static final Logger LOG = LoggerFactory.getLogger(ZebraRemoteDisplayAuthenticator.class);
    private static final String DIALOG_LAYOUT = "zebra_rc_dialog.xml";
    /**
     * Built once and shared by getService, isConnected and getServiceIntent, so all of them bind
     * to the same component.
     */
    private final Intent displayIntent = createRemoteDisplayIntent();
    private final RcSettings statusReporter;

    private static Intent createRemoteDisplayIntent() {
        Intent intent = new Intent();
        intent.setComponent(createServiceComponent());
        return intent;
    }

    private static ComponentName createServiceComponent() {
        return new ComponentName("com.zebra.eventinjectionservice", SERVICE_CLASS_NAME);
    }

    @Inject
    public ZebraRemoteDisplayAuthenticator(final Context context, @ExecutorQualifier final Executor executor,
                                           final TimeOutFactory timeOutFactory,
                                           final ZebraMxFrameworkClient frameworkClient, final ZebraXmlParser parser,
                                           final RcSettings statusReporter, final PackageSignatureProvider signatureProvider) {
        super(context, executor, timeOutFactory, frameworkClient, parser, signatureProvider);
        this.statusReporter = statusReporter;
    }

    /**
     * RcSettings is set to true only after the remote call returns. On a RemoteException it is set
     * to false before the ServiceException is thrown, so the stored flag never claims a
     * suppression that did not take effect.
     */
    private void connectRemoteDisplay() throws ServiceException {
        try {
            RemoteDisplayService remoteDisplayService = getService(displayIntent);
            remoteDisplayService.setRemoteDialogSuppressed(true);
        } catch (RemoteException re) {
            statusReporter.setDialogSuppressed(false);
            throw new ServiceException("Failed to connect with zebra remote display service", re);
        }
        statusReporter.setDialogSuppressed(true);
    }

    @Override
    boolean isConnected() throws RemoteException {
        // Each check goes through getService with the same intent and can throw RemoteException to
        // the caller.
        return getService(displayIntent).isRemoteConnected();
    }

    @Override
    public void verifyAuthentication() throws ServiceException {
        // A failed authentication leaves the dialog state and RcSettings unchanged and throws
        // nothing; it is only logged at debug level.
        if (authenticate()) {
            connectRemoteDisplay();
        } else {
            LOG.debug("Zebra remote display service authentication failed");
        }
    }

    @Override
    Intent getServiceIntent() {
        return displayIntent;
    }

    @Override
    String getConfigFileName() {
        return DIALOG_LAYOUT;
    }

    @Override
    protected RemoteDisplayService getFromBinder(IBinder binder) {
        return RemoteDisplayService.Stub.asInterface(binder);
    }
}
