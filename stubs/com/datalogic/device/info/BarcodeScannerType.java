// Stand-in for the scanner kinds of Datalogic's device SDK, which only Datalogic devices carry.
package com.datalogic.device.info;

public enum BarcodeScannerType {
    NONE
}
