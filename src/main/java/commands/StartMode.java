/*
 * Start modes for the start command. The name must match a constant exactly, so callers uppercase
 * it first.
 */
package commands;

import app.util2.Enums;

import com.google.common.base.Optional;

enum StartMode {
    PACKAGE,
    ACTIVITY;

    public static Optional<StartMode> forName(String name) {
        return Enums.getIfPresent(StartMode.class, name);
    }


}
