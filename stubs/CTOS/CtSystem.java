// Stand-in for the system API of Castles' CTOS SDK, which only Castles payment terminals carry: no terminal modules are here, and settings are taken without effect.
package CTOS;

import java.util.Date;

public class CtSystem {
    /** The code for a request this device does not support. */
    private static final int NOT_SUPPORTED = 65392;

    public String getModuleVersion(int moduleId) throws CtSystemException {
        throw new CtSystemException(NOT_SUPPORTED);
    }

    public boolean setAutoRebootTime(int hour, int minute, boolean enable) {
        return true;
    }

    public boolean setSystemTime(Date time) {
        return true;
    }
}
