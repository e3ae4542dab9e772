package app.galmerio;

import android.content.Context;

import app.policy.Vendor2;

/**
 * Fixes the vendor to Vendor2.KYOCERAPS; all detection logic is in GalmerioMdmDetector2.
 */
public class GalmerioMdmDetector extends GalmerioMdmDetector2 {
    public GalmerioMdmDetector(Context context) {
        super(Vendor2.KYOCERAPS, context);
    }
}
