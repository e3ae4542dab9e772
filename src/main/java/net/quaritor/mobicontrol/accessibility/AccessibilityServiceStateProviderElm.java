/*
 * Reports one fixed accessibility-state authority string as the MIME type for any URI; all other
 * content-provider behaviour is inherited from AccessibilityServiceStateProvider.
 */
package net.quaritor.mobicontrol.accessibility;

import android.net.Uri;

public final class AccessibilityServiceStateProviderElm extends AccessibilityServiceStateProvider {

    private static final String AUTHORITY = "net.quaritor.mobicontrol.elm.accessibilityState";
    public static final Companion Companion = new Companion();

    @Override
    public String getType(Uri uri) {
        // The URI argument is ignored, so every query URI yields this same value.
        return AUTHORITY;
    }

    public static final class Companion {

        private Companion(){}

    }
}
