/*
 * Classifies the device as a tablet when its smallest screen width is at least 600 dp, and as a
 * phone otherwise, reading the current configuration on each call.
 */
package device.control;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FormFactorProvider2 implements FormFactorProvider {
    private static final int TABLET_MIN_WIDTH_DP = 600;
    private final Context context;

    @Inject
    public FormFactorProvider2(Context context) {
        this.context = context;
    }

    @Override
    public FormFactor getFormFactor() {
        // smallestScreenWidthDp ignores orientation. For example, 599 gives PHONE and 600 gives
        // TABLET.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP ? FormFactor.TABLET : FormFactor.PHONE;
    }
}
