/*
 * Translates CTOS system status codes into readable names for log and error text. It works from
 * either a raw code or the error code carried by a CtSystemException.
 */
package net.quaritor.mobicontrol.mdm;

import CTOS.CtSystemException;

public final class CastlesExceptionUtils {

    public static final CastlesExceptionUtils INSTANCE = new CastlesExceptionUtils();

    private CastlesExceptionUtils() {
    }

    /**
     * Codes not in the table fall to the default case; for example, 12 gives "Unknown error 12.
     * See CtSystemException adb logs for more details".
     */
    public String mapCtSystemCodeToSotiLogText(final int code) {
        return switch (code) {
            case 0 -> "OK";
            case 513 -> "SYSTEM_INVALID_PARA";
            case 514 -> "SYSTEM_HALT_FAULT";
            case 515 -> "SYSTEM_SYS_PARA_ABSENT";
            case 516 -> "SYSTEM_RMK_NOT_EXIST";
            case 519 -> "SYSTEM_NOT_READY";
            case 518 -> "SYSTEM_INSUFFICIENT_BUF";
            case 65392 -> "SYSTEM_NOT_SUPPORT";
            default -> "Unknown error " + code + ". See CtSystemException adb logs for more details";
        };
    }

    public String mapCtSystemExceptionToSotiLogText(final CtSystemException e) {
        return mapCtSystemCodeToSotiLogText(e.getError());
    }
}
