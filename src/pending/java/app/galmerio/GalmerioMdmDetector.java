package app.galmerio;

import android.content.Context;

import app.policy.Vendor;

/**
 * Fixes the vendor to Vendor.KYOCERAPS; all detection logic is in GalmerioMdmDetector2.
 */
public class GalmerioMdmDetector extends GalmerioMdmDetector2 {
    public GalmerioMdmDetector(Context context) {
        super(Vendor.KYOCERAPS, context);
    }
}
