package permission.appops;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;

import syvetro.SyveTroService;

import app.exceptions2.SettingsException2;

import java.util.List;

/**
 * Forwards every call to the SyveTroService binder. A RemoteException is always rethrown as
 * SettingsException2, so callers see a single exception type.
 */
public class AppOpsClient{
	
	private final SyveTroService service;

	@Inject
	public AppOpsClient(Context context) {
		this.service = SyveTroService.getInstance(context);
	}

	/**
	 * Get list of packages where specified AppOps controlled
	 *
	 * @param opName - AppOps name
	 * @return list of packages to grant permission
	 */
	public List<String> getPackagesForOp(String opName) throws SettingsException2  {
		try {
			// The service interface is fetched on each call rather than kept in a field.
			return service.getService().getPackagesForOp(opName);
		} catch (RemoteException e) {
			throw new SettingsException2(e);
		}
	}

	/**
	 * Get AppOps Mode of specified package
	 *
	 * @param opName     - AppOps name
	 * @param packageName - name of package
	 * @return AppOpsManager Mode
	 */
	public int getMode(String opName, String packageName) throws SettingsException2 {
		try {
			// Maps to the service's getMode2 method.
			return service.getService().getMode2(opName, packageName);
		} catch (RemoteException e) {
			throw new SettingsException2(e);
		}     
	}

	/**
	 * Get global AppOps Mode.
	 *
	 * @param opName     - AppOps name
	 * @return AppOpsManager Mode
	 */
	public int getGlobalMode(String opName) throws SettingsException2 {
		try {
			return service.getService().getGlobalMode(opName);
		} catch (RemoteException e) {
			throw new SettingsException2(e);
		}
	}

	/**
	 * Grant/block AppOps specified mode with specified package
	 *
	 * @param opName - AppOps name
	 * @param mode    - AppOpManager Mode constant GRANTED or BLOCKED
	 * @param packageName - name of package
	 */
	public void setMode(String opName, int mode, String packageName) throws SettingsException2 {
		try {
			// The mode is passed through unchanged, so it must already be an AppOpsManager mode
			// constant.
			service.getService().setMode(opName, mode, packageName);
		} catch (RemoteException e) {
			throw new SettingsException2(e);
		}
	}

	/**
	 * Grant/block AppOps specified mode to all packages where specified AppOps controlled
	 *
	 * @param opName - AppOps name
	 * @param mode    - AppOpManager Mode constant GRANTED or BLOCKED
	 */
	public void setModeForAll(String opName, int mode) throws SettingsException2 {
		try {
			// A single remote call; the client does not loop over packages itself.
			service.getService().setModeForAll(opName, mode);
		} catch (RemoteException e) {
			throw new SettingsException2(e);
		}
	}
}
