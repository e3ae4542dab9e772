// Stand-in for the system facts of Datalogic's device SDK, which only Datalogic devices carry: this device has no scanner.
package com.datalogic.device.info;

public final class SYSTEM {
    public static final BarcodeScannerType BARCODE_SCANNER_TYPE = BarcodeScannerType.NONE;

    private SYSTEM() {
    }
}
