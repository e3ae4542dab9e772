package permission.appops;

import common.AppOpsException;

import java.util.List;

/**
 * AppOps access keyed by operation name strings, as registered in the op code tables. Mode values
 * are AppOpsManager MODE_ constants.
 */
public interface AppOpsController {

	/**
	 * Get Mode for specified package name of operation name
	 * @param opName - operation name
	 * @param packageName - package name
     * @return AppOpsManager Mode contant
     */
	int getMode2(String opName, String packageName) throws AppOpsException;

	/**
	 * Set AppOpsManager Mode to specified operation for all packages which have controls on it
	 * @param opName - operation name
	 * @param mode - AppOpsManager Mode contant
     */
	void setModeForAll(String opName, int mode) throws AppOpsException;

	/**
	 * Set AppOpsManager Mode to specified operation and package
	 * @param opName - Operation name
	 * @param mode - AppOpsManager Mode constant GRANTED or BLOCKED
	 * @param packageName - name of package to grant/block permission
     */
	void setMode(String opName, int mode, String packageName) throws AppOpsException;

	/**
	 * Get Global AppOpsManager Mode of specified operation
	 * @param opName - operation name
     * @return AppOpsManager Mode contant
     */
	int getGlobalMode(String opName) throws AppOpsException;

	/**
	 * Get list of packages where specified operation is controlled
	 * @param opName - operation name
     * @return list of packages to grant permission
     */
	List<String> getPackagesForOp(String opName) throws AppOpsException;
}
