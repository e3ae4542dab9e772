/*
 * Sets the status bar state through an injected CtSettings. The setter decodes the JSON into
 * CastlesStatusBarConfig and passes its enable flag to setStatusBar. It then maps the boolean
 * answer to either Unit or a failed Kotlin Result.
 */
package net.quaritor.mobicontrol.mdm;

import CTOS.CtSettings;

import com.google.inject.Inject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;

import net.quaritor.mobicontrol.MobiControlException;

public final class CastlesStatusBarMdmSettingsManager extends SetOnlyMdmSettingsManager {

    private final CtSettings settings;

    @Inject
    public CastlesStatusBarMdmSettingsManager(final CtSettings settings) {
        this.settings = settings;
    }

    /**
     * Returns Unit.INSTANCE when the answer is true. Decode errors, exceptions from the call and a
     * false answer come back as Result.Failure objects.
     */
    @Override
    public Object setSetting_IoAF18A(final JsonObject json) {
        Object outcome;
        try {
            final CastlesStatusBarConfig config = Json.Default.decodeFromJsonElement(CastlesStatusBarConfig.Companion.serializer(), json);

            outcome = settings.setStatusBar(config.getEnable());
        } catch (final Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        if (!(outcome instanceof Result.Failure)) {
            // Anything thrown while checking the returned flag becomes a failed result
            try {
                // A null answer throws when unboxed and so also ends as a failure.
                if (!(Boolean) outcome) {
                    throw new MobiControlException("Failed to set status bar state");
                }

                return Unit.INSTANCE;
            } catch (final Throwable e) {
                outcome = ResultKt.createFailure(e);
            }
        }
        return outcome;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * CastlesMdmSettingsModule binds this manager under this key.
     */
    public static final String KEY = "castles.statusBar";

    public static final Companion Companion = new Companion();
}
