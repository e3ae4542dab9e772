// Stand-in for Sony's install observer type, which only Sony devices carry; the stand-in Configuration never reports to it.
package com.sonymobile.enterprise;

public interface InstallObserver {
    /** Called by the device's MDM service when the request has ended; 0 is success. */
    void packageInstalled(String packageName, int returnCode);
}
