package device.sdk;

import device.common.DecodeResult;

/**
 * Stand-in for the Point Mobile device SDK's {@code ScanManager} (the scanner service of the
 * vendor's devices, a vendor SDK no registry serves). Only the members the agent calls; this
 * device has no scanner, so no result is ever decoded.
 */
public class ScanManager {
    public ScanManager() {
    }

    public void aDecodeSetResultType(int type) {
    }

    public void aDecodeSetTriggerMode(int mode) {
    }

    public void aDecodeGetResult(DecodeResult result) {
    }
}
