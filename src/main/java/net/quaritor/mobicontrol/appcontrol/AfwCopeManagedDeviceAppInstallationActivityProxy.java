/*
 * Works as a trampoline activity. It reads the package name extra, hands it to the platform
 * install-package screen, logs the installer's outcome, and finishes in every path, including when
 * no package was given.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Launches the system package installer for the package given in the intent extra
 * and finishes once the installer returns a result.
 */
public class AfwCopeManagedDeviceAppInstallationActivityProxy extends FragmentActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwCopeManagedDeviceAppInstallationActivityProxy.class);
    /**
     * Package-private key under which callers pass the package name; a missing extra makes the
     * activity finish at once.
     */
    static final String PACKAGE_TO_INSTALL_EXTRA = "package_to_install";

    private static final String SCHEME_PACKAGE = "package";
    /**
     * Compared in onActivityResult to recognise the installer's reply.
     */
    private static final int REQUEST_CODE = 101;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Optional<String> packageName = Optional.fromNullable(getIntent().getStringExtra(PACKAGE_TO_INSTALL_EXTRA));
        if (packageName.isPresent()) {
            installUsingIntent(packageName.get());
        } else {
            LOGGER.debug("no package to install");
            finish();
        }
    }

    private void installUsingIntent(String packageName) {
        // Builds a package-scheme URI from the name, for example package:com.example.app. The
        // extras name this app as the installer, mark the source as not unknown, and ask for a
        // result so that onActivityResult is called.
        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE,
                Uri.fromParts(SCHEME_PACKAGE, packageName, null))
                .putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, getApplicationContext().getPackageName())
                .putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                .putExtra(Intent.EXTRA_RETURN_RESULT, true);
        LOGGER.debug("launching install Activity");
        startActivityForResult(installIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE == requestCode) {
            // The outcome is only logged; nothing is passed back to whoever started this activity.
            if (RESULT_OK == resultCode) {
                LOGGER.debug("package installed by user");
            } else if (RESULT_FIRST_USER == resultCode) {
                LOGGER.debug("package not installed by user");
            } else {
                LOGGER.warn("unexpected result {} {}", data, resultCode);
            }
        } else {
            LOGGER.warn("unexpected request code {}", requestCode);
        }
        // Finishes for every request and result code, so the proxy never stays on screen after the
        // installer closes.
        finish();
    }
}
