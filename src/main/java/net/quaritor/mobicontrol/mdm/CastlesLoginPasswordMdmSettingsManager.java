/*
 * Changes the login password through an injected CtSettings. The setter decodes the JSON into
 * CastlesLoginPasswordConfig and passes both old and both new password fields to setLoginPassword.
 * It then maps the boolean answer to either Unit or a failed Kotlin Result.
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

public final class CastlesLoginPasswordMdmSettingsManager extends SetOnlyMdmSettingsManager {
    private final CtSettings settings;

    @Inject
    public CastlesLoginPasswordMdmSettingsManager(final CtSettings settings) {
        this.settings = settings;
    }

    /**
     * Returns Unit.INSTANCE when the answer is true. Decode errors, exceptions from the call and a
     * false answer all come back as Result.Failure objects.
     */
    @Override
    public Object setSetting_IoAF18A(final JsonObject json) {
        Object outcome;
        try {
            final CastlesLoginPasswordConfig config = Json.Default.decodeFromJsonElement(CastlesLoginPasswordConfig.Companion.serializer(), json);

            // The argument order matters: first old, second old, first new, second new.
            outcome = settings.setLoginPassword(
                    config.getOldPassword1(),
                    config.getOldPassword2(),
                    config.getNewPassword1(),
                    config.getNewPassword2());
        } catch (final Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        if (!(outcome instanceof Result.Failure)) {
            // Anything thrown while checking the returned flag becomes a failed result
            try {
                // A null answer throws when unboxed and so also ends as a failure.
                if (!(Boolean) outcome) {
                    throw new MobiControlException("Failed to set login password");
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
    public static final String KEY = "castles.loginPassword";

    public static final Companion Companion = new Companion();
}
