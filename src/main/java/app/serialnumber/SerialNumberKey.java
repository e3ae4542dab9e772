/*
 * Lists system property names that may hold the device serial. The declaration order is the order
 * getSerialNumberKeyList returns, and so the order KnoxInventorySerialProvider probes them; the
 * first valid 11-character value wins.
 */
package app.serialnumber;

import java.util.Arrays;
import java.util.List;

public enum SerialNumberKey {
    RIL_SERIAL_NUMBER("ril.serialnumber"),
    RO_SERIAL_NUMBER("ro.serialno"),
    GSM_SN1("gsm.sn1"),
    SYS_SERIAL_NUMBER("sys.serialnumber"),

    ;

    private final String key;

    SerialNumberKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static List<SerialNumberKey> getSerialNumberKeyList() {
        return Arrays.asList(SerialNumberKey.values());
    }
}
