/*
 * Implements the client interface by binding to the MX framework service through the inherited
 * ServiceConnector and calling it over its AIDL interface. Each call first gets the service for a
 * fixed component intent, then runs the remote method under a five-minute limit. Remote,
 * execution, timeout and interrupt failures all surface as ZebraMxFrameworkClientException.
 */
package app.zebra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.mxmf.IMxFrameworkService;

import app.control.ServiceConnector;
import app.mxservice.ZebraMxFrameworkClientException;
import app.util2.TimeOutFactory;
import app.util2.TimedCall;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ZebraMxFrameworkBinder extends ServiceConnector<IMxFrameworkService> implements ZebraMxFrameworkClient {
    private static final String SERVICE_CLASS_NAME = "com.symbol.mxmf.MxFrameworkService";
    private static final String PACKAGE_NAME = "com.symbol.mxmf";

    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MINUTES;
    private static final long TIMEOUT = 5L;

    /**
     * Explicit intent naming the framework's package and service class, set once in the
     * constructor and reused by every call.
     */
    private final Intent serviceIntent = new Intent();

    @Inject
    public ZebraMxFrameworkBinder(Context context, TimeOutFactory timeOutFactory) {
        super(context, timeOutFactory);
        this.serviceIntent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_CLASS_NAME));
    }

    @Override
    protected IMxFrameworkService getFromBinder(IBinder binder) {
        return IMxFrameworkService.Stub.asInterface(binder);
    }

    @Override
    public String processXML(String xml) throws ZebraMxFrameworkClientException {
        try {
          // Within this try block, only getService can throw RemoteException directly, since the
          // lambda's failures come back through callWithTimeout.
          IMxFrameworkService mxServiceClient = getService(serviceIntent);
            return callWithTimeout(() -> mxServiceClient.processXML(xml));
        } catch (RemoteException re) {
            throw new ZebraMxFrameworkClientException(re);
        }
    }

    /**
     * A call running longer than 5 minutes ends in TimeoutException, which is rethrown as the
     * client exception like an ExecutionException.
     */
    private String callWithTimeout(Callable<String> task) throws ZebraMxFrameworkClientException {
        try {
            return TimedCall.callWithTimeout(TIMEOUT, TIMEOUT_UNIT, task);
        } catch (ExecutionException | TimeoutException concurrencyEx) {
            throw new ZebraMxFrameworkClientException(concurrencyEx);
        } catch (InterruptedException ex) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for callers further up the stack.
            Thread.currentThread().interrupt();
            throw new ZebraMxFrameworkClientException(ex);
        }
    }

    @Override
    public String getValue(String values) throws ZebraMxFrameworkClientException
    {
        try
        {
            IMxFrameworkService mxServiceClient = getService(serviceIntent);
            return callWithTimeout(() -> mxServiceClient.getValue(values));
        }
        catch(RemoteException re)
        {
            throw new ZebraMxFrameworkClientException(re);
        }
    }
}
