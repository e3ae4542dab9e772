/*
 * Holds the intent extra key for a package name, plus an empty Companion whose public constructor
 * ignores its marker argument and delegates to the private one.
 */
package net.quaritor.mobicontrol.appcontrol;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InstallationUiExtras {

    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
