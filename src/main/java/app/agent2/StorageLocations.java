/*
 * Instance methods that return the data and root directory paths as strings, and the external
 * storage state, all taken from Environment.
 */
package app.agent2;

import android.os.Environment;

class StorageLocations {

    String getDataDirectory(){
        return Environment.getDataDirectory().toString();
    }

    String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    String getRootDirectory() {
        return Environment.getRootDirectory().toString();
    }
}
