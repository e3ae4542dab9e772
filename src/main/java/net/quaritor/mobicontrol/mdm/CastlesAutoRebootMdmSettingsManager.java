/*
 * Applies an auto-reboot schedule, given as JSON, through an injected CtSystem. The setter decodes
 * the JSON into CastlesAutoRebootAppConfig and hands its hour, minute and enable flag to
 * setAutoRebootTime. It then turns the returned status code into either Unit or a failed Kotlin
 * Result.
 */
package net.quaritor.mobicontrol.mdm;

import CTOS.CtSystem;

import com.google.inject.Inject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;

import net.quaritor.mobicontrol.MobiControlException;

public final class CastlesAutoRebootMdmSettingsManager extends SetOnlyMdmSettingsManager {

    private final CtSystem system;

    @Inject
    public CastlesAutoRebootMdmSettingsManager(final CtSystem system) {
        this.system = system;
    }

    /**
     * Returns Unit.INSTANCE or a Result.Failure, which is the boxed form of Kotlin's Result.
     * Decode errors, exceptions from the call and nonzero codes all come back as failures and are
     * not thrown.
     */
    @Override
    public Object setSetting_IoAF18A(final JsonObject json) {
        Object outcome;
        try {
            final CastlesAutoRebootAppConfig config = Json.Default.decodeFromJsonElement(CastlesAutoRebootAppConfig.Companion.serializer(), json);

            outcome = system.setAutoRebootTime(config.getHour(), config.getMinute(), config.getEnable());
        } catch (final Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        if (!(outcome instanceof Result.Failure)) {
            // Anything thrown while checking the returned code becomes a failed result
            try {
                final int code = ((Number) outcome).intValue();
                final String text = CastlesExceptionUtils.INSTANCE.mapCtSystemCodeToSotiLogText(code);

                // Every nonzero code fails, and its mapped name goes into the message; for
                // example, 513 gives "Failed to set auto reboot: SYSTEM_INVALID_PARA".
                if (code != 0) {
                    throw new MobiControlException("Failed to set auto reboot: " + text);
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
    public static final String KEY = "castles.autoReboot";

    public static final Companion Companion = new Companion();
}
