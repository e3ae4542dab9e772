/*
 * Runs the full Huawei detection logic but files it under the HUAWEIEMUI vendor.
 */
package app.galmerio;

import android.content.Context;

import app.policy.Vendor2;

public class HuaweiEmuiMdmProvider extends HuaweiMdmProvider {

    public HuaweiEmuiMdmProvider(Context context) {
        super(context, Vendor2.HUAWEIEMUI);
    }
}
