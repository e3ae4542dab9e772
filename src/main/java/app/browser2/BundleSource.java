/*
 * Supplies one restrictions bundle for BrowserPolicyApplier to merge with others.
 */
package app.browser2;

import android.os.Bundle;

public interface BundleSource {
	Bundle getBundle();
}
