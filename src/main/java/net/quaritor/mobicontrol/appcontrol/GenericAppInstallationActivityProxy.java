/*
 * Hands an install request to the system installer with an ACTION_VIEW intent carrying this
 * activity's intent data and type. It remembers the package name read from the APK path in the
 * "apk" extra. When the installer returns, the activity finishes and, for its own request code,
 * publishes INSTALLATION_UI_CLOSED with that package name whatever the result code.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.Message2;

/**
 * The activity that allow to install third party .apk file in a generic device. It will start system
 * app installer to install new application.
 */
public class GenericAppInstallationActivityProxy extends BaseFragmentActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericAppInstallationActivityProxy.class);

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST = 1;

    @Inject
    private MessageBus messageBus;

    /**
     * Set in onCreateInternal before the installer starts, so the result handler can report which
     * package the dialog was for.
     */
    private String packageName;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // close this activity whatever the result is
        finish();

        // Results for any other request code only close the activity and publish nothing.
        if (requestCode == REQUEST) {
            LOGGER.debug("Got system installation dialog result: {}, {}", resultCode, packageName);
            MessageBundle bundle = new MessageBundle();
            // Listeners find the package under the "package" key. It may be null if the archive
            // name could not be read.
            bundle.putString("package", packageName);
            messageBus.publish(Message2.create("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED", null, bundle));
        }
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getIntent().getData(), getIntent().getType());

        String apk = getIntent().getStringExtra("apk");
        AndroidPackageManagerHelper helper = new AndroidPackageManagerHelper(getApplicationContext());
        // The name is read from the "apk" extra's file path, not from the intent data handed to
        // the installer.
        packageName = helper.getPackageArchivePackageName(apk);

        LOGGER.debug("Starting system installation dialog");
        startActivityForResult(intent, REQUEST);
    }
}
