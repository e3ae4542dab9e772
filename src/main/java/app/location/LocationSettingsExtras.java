/*
 * Holds the bundle key that carries the LocationRequest from DefaultLocationRequestVerifier's
 * pending action to GmsLocationSettingsResolver.
 */
package app.location;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LocationSettingsExtras {

    public static final String EXTRA_LOCATION_SETTINGS_REQUEST = "extra_location_settings_request";

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
