// Stand-in for a scan result of Datalogic's decode SDK, which only Datalogic devices carry.
package com.datalogic.decode;

public interface DecodeResult {
    String getText();
}
