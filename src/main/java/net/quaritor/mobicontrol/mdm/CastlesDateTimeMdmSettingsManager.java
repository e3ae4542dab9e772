/*
 * Sets the system clock from a JSON setting through an injected CtSystem. The setter decodes the
 * JSON into CastlesDateTimeConfig, builds a java.util.Date from its time value and calls
 * setSystemTime. It then turns the status code into either Unit or a failed Kotlin Result.
 */
package net.quaritor.mobicontrol.mdm;

import CTOS.CtSystem;

import com.google.inject.Inject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;

import java.util.Date;

import net.quaritor.mobicontrol.MobiControlException;

public final class CastlesDateTimeMdmSettingsManager extends SetOnlyMdmSettingsManager {

    private final CtSystem system;

    @Inject
    public CastlesDateTimeMdmSettingsManager(final CtSystem system) {
        this.system = system;
    }

    /**
     * Failures are returned as Result.Failure objects and never thrown. They cover decoding
     * errors, exceptions from the call and codes that are not accepted.
     */
    @Override
    public Object setSetting_IoAF18A(final JsonObject json) {
        Object outcome;
        try {
            final CastlesDateTimeConfig config = Json.Default.decodeFromJsonElement(CastlesDateTimeConfig.Companion.serializer(), json);

            outcome = system.setSystemTime(new Date(config.getTime()));
        } catch (final Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        if (!(outcome instanceof Result.Failure)) {
            // Anything thrown while checking the returned code becomes a failed result
            try {
                final int code = ((Number) outcome).intValue();

                // Code 513 counts as success, just as 0 does. Any other code, for example 514,
                // fails with a fixed message that leaves out the mapped code name.
                if (code != 0 && code != 513) { // 0 = OK, 513 = Invalid Parameter
                    throw new MobiControlException("Failed to set date and time.");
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
    public static final String KEY = "castles.dateTime";

    public static final Companion Companion = new Companion();
}
