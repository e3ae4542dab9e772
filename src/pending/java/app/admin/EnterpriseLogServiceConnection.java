/*
 * Provides a shared binding helper for the log service, exposing clearLog and dumpLog as wrappers
 * whose remote failures are logged as warnings and otherwise dropped. Unlike the other helpers, it
 * looks up the service with getBoundService and keeps that lookup private, so outside code uses
 * the two wrappers rather than the interface.
 */
package app.admin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class EnterpriseLogServiceConnection extends EnterpriseSettingBase<LogService> {

    private static final String TAG = "u";

    @SuppressLint("StaticFieldLeak")
    private static EnterpriseLogServiceConnection instance;

    /**
     * Synchronized lazy creation; only the first call's Context reaches the constructor.
     */
    public static synchronized  EnterpriseLogServiceConnection getInstance(Context ctx) {

        if(instance == null)
            instance = new EnterpriseLogServiceConnection(ctx);

        return instance;
    }

    private EnterpriseLogServiceConnection(Context context) {
        super(context, "SotiLogService");
    }

    @Override
    protected LogService asInterface(IBinder iBinder) {
        return LogService.Stub.asInterface(iBinder);
    }

    private LogService getService() throws RemoteException {
        return getBoundService(this);
    }

    public void clearLog() {
        try {
            getService().clearLog();
        } catch (RemoteException e) {
            Log.w("acme-mdm-service", String.format("[%s][clearLog] Err=%s", TAG, e));
        }
    }

    /**
     * Arguments are passed to the service unchanged, and the caller receives no result and no
     * failure signal.
     */
    public void dumpLog(String sqlQuery, String filePath, boolean printAllColumns) {
        try {
            getService().dumpLog(sqlQuery, filePath, printAllColumns);
        } catch (RemoteException e) {
            Log.w("acme-mdm-service", String.format("[%s][dumpLog] Err=%s", TAG, e));
        }
    }
}
