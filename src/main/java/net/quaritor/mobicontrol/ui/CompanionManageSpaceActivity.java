package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Manage Space is not displayed within the client; this activity finishes immediately.
 */
public final class CompanionManageSpaceActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes at once without setting any content.
        finish();
    }
}
