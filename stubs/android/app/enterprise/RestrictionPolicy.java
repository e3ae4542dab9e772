// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

/** NFC starts enabled. */
public class RestrictionPolicy {

    private volatile boolean nfcEnabled = true;

    public boolean setEnableNFC(boolean enable) {
        nfcEnabled = enable;
        return true;
    }

    public boolean isNFCEnabled() {
        return nfcEnabled;
    }
}
