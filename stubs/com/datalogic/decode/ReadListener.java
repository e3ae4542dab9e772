// Stand-in for the scan listener of Datalogic's decode SDK, which only Datalogic devices carry.
package com.datalogic.decode;

public interface ReadListener {
    void onRead(DecodeResult result);
}
