/*
 * Forwards the "action" extra to a scanner activity and closes itself. It builds an implicit
 * intent for that action with the default category and "return_asap" set to true, starts it, and
 * finishes at once, so it does not remain on the back stack.
 */
package net.quaritor.mobiscan.ui;

import android.content.Intent;
import android.os.Bundle;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionActivity extends BaseFragmentActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionActivity.class);

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        // Requires the launching intent to carry extras. MobiscanKickoffActivity.goToTransition
        // always supplies the "action" key.
        final String bundleAction = this.getIntent().getExtras().getString("action");
        LOGGER.debug("Following action was received: {}", bundleAction);
        final Intent scannerIntent = new Intent(bundleAction);
        scannerIntent.addCategory("android.intent.category.DEFAULT");
        scannerIntent.putExtra("return_asap", true);

        startActivity(scannerIntent);
        this.finish();
    }

}
