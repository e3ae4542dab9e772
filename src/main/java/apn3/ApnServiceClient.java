/*
 * Forwards each APN record call to the interface returned by SyveTroService.getService(), which is
 * looked up again on every call, and returns the remote result unchanged. A RemoteException is
 * logged as a warning tagged with the class and operation name. It is then rethrown wrapped in
 * PolicyException, so callers handle a single checked exception type.
 */
package apn3;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import net.quaritor.mobicontrol.syvetro.apn.ApnSettingsInfo;

import syvetro.SyveTroService;

import app.exceptions2.PolicyException;

/**
 * Forwards APN record operations to the remote service.
 */
public class ApnServiceClient {

    /**
     * Service holder taken from SyveTroService.getInstance once, at construction; the methods
     * below only read it.
     */
    private final SyveTroService remoteService;

    public ApnServiceClient(Context context) {
        // The context is used only to obtain the SyveTroService instance and is not kept by this
        // class.
        remoteService = SyveTroService.getInstance(context);
    }

    public long addApnRecord(ApnSettingsInfo apnRecord) throws PolicyException {
        try {
            return remoteService.getService().addApnRecord(apnRecord);
        } catch (RemoteException e) {
            // Only RemoteException is caught; a runtime exception from getService() or the remote
            // call passes through unwrapped.
            Log.w("example-mdm-service", String.format("[%s][addApnRecord] Err: %s", getClass(), e));
            // The RemoteException becomes the cause, so the remote failure's stack trace survives
            // the wrapping.
            throw new PolicyException(e);
        }
    }

    public boolean deleteApnRecord(long id) throws PolicyException {
        try {
            return remoteService.getService().deleteApnRecord(id);
        } catch (RemoteException e) {
            Log.w("example-mdm-service", String.format("[%s][deleteApnRecord] Err: %s", getClass(), e));
            throw new PolicyException(e);
        }
    }

    public ApnSettingsInfo getApnRecord(long id) throws PolicyException {
        try {
            return remoteService.getService().getApnRecord(id);
        } catch (RemoteException e) {
            Log.w("example-mdm-service", String.format("[%s][getApnRecord] Err: %s", getClass(), e));
            throw new PolicyException(e);
        }
    }

    public List<ApnSettingsInfo> getApnRecords() throws PolicyException {
        try {
            return remoteService.getService().getApnRecords();
        } catch (RemoteException e) {
            Log.w("example-mdm-service", String.format("[%s][getApnRecords] Err: %s", getClass(), e));
            throw new PolicyException(e);
        }
    }

    public ApnSettingsInfo getDefaultApnRecord() throws PolicyException {
        try {
            return remoteService.getService().getDefaultApnRecord();
        } catch (RemoteException e) {
            Log.w("example-mdm-service", String.format("[%s][getDefaultApnRecord] Err: %s", getClass(), e));
            throw new PolicyException(e);
        }
    }

    /**
     * The hash is passed through as given; it is neither computed nor checked here.
     */
    public boolean isApnAlreadyAdded(long hash) throws PolicyException {
        try {
            return remoteService.getService().isApnAlreadyAdded(hash);
        } catch (RemoteException e) {
            Log.w("example-mdm-service", String.format("[%s][isApnAlreadyAdded] Err: %s", getClass(), e));
            throw new PolicyException(e);
        }
    }

    /**
     * The boolean comes straight from the remote call, and no local state changes here, so the
     * caller must act on a false result.
     */
    public boolean setDefaultApnRecord(long id) throws PolicyException {
        try {
            return remoteService.getService().setDefaultApnRecord(id);
        } catch (RemoteException e) {
            Log.w("example-mdm-service", String.format("[%s][setDefaultApnRecord] Err: %s", getClass(), e));
            throw new PolicyException(e);
        }
    }

    public boolean updateApnRecord(ApnSettingsInfo apnRecord) throws PolicyException {
        try {
            return remoteService.getService().updateApnRecord(apnRecord);
        } catch (RemoteException e) {
            Log.w("example-mdm-service", String.format("[%s][updateApnRecord] Err: %s", getClass(), e));
            throw new PolicyException(e);
        }
    }

}
