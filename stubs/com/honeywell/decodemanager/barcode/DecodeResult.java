// Stand-in for the scan result of Honeywell's decode manager, which only Honeywell devices carry; the field name is the one the agent reads.
package com.honeywell.decodemanager.barcode;

public class DecodeResult {
    /** The decoded text. */
    public String a;
}
