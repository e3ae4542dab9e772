// Stand-in for the symbologies of Datalogic's decode SDK, which only Datalogic devices carry.
package com.datalogic.decode;

public enum Symbology {
    AZTEC,
    CODE39,
    CODE128,
    QRCODE,
    PDF417,
    MICROPDF417
}
