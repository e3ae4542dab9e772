/*
 * Configures NTP time sync through an injected CtSettings. The setter decodes the JSON into
 * CastlesNtpConfig and passes the server, port, auto-update flag and interval to setNTPSetting. It
 * then turns the status code into either Unit or a failed Kotlin Result.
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

public final class CastlesNtpMdmSettingsManager extends SetOnlyMdmSettingsManager {

    private final CtSettings settings;

    @Inject
    public CastlesNtpMdmSettingsManager(final CtSettings settings) {
        this.settings = settings;
    }

    /**
     * Decode errors, exceptions from the call and nonzero codes all come back as Result.Failure
     * objects and are not thrown.
     */
    @Override
    public Object setSetting_IoAF18A(final JsonObject json) {
        Object outcome;
        try {
            final CastlesNtpConfig config = Json.Default.decodeFromJsonElement(CastlesNtpConfig.Companion.serializer(), json);

            // The port is passed as its string form; for example, 123 becomes "123".
            outcome = settings.setNTPSetting(
                    config.getServer(),
                    String.valueOf(config.getPort()),
                    config.getAutoUpdate(),
                    config.getInterval());
        } catch (final Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        if (!(outcome instanceof Result.Failure)) {
            // Anything thrown while checking the returned code becomes a failed result
            try {
                final int code = ((Number) outcome).intValue();
                final String text = CastlesExceptionUtils.INSTANCE.mapCtSystemCodeToSotiLogText(code);

                // Any nonzero code fails with its mapped name in the message; for example, 65392
                // gives "Failed to set ntp server: SYSTEM_NOT_SUPPORT".
                if (code != 0) {
                    throw new MobiControlException("Failed to set ntp server: " + text);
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
    public static final String KEY = "castles.ntp";

    public static final Companion Companion = new Companion();
}
