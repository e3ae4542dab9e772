package permission.appops;

import app.exceptions2.SettingsException2;

import java.util.HashMap;

/**
 * Name-to-op-code table filled by subclass constructors; a repeated name overwrites the earlier
 * code.
 */
abstract class AppOpCodes {

	HashMap<String, Integer> opCodes = new HashMap<>();

	/**
	 * Get pre-defined operation code for specified operation name.
     *
	 * @param opName - operation name
	 * @return operation code
     */
	int getOpCode(String opName) throws SettingsException2 {
		// An unregistered name throws rather than returning a default code.
		if (opCodes.containsKey(opName)) {
			return opCodes.get(opName);
		} else {
			throw new SettingsException2("Could not find OP_Code for specified OP_Name = " + opName);
		}
	}
}
