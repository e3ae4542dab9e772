/*
 * Expands %iccid% to the ICCID from the telephony info, checking airplane mode on every call.
 */
package app.macro;

import app.agent2.TelephonyInfo;
import device.snapshot.AirplaneModeChecker;

import com.google.inject.Inject;

/**
 * The ICCID macro; empty while airplane mode is on.
 */
public class IccidMacro extends BaseMacro {
    private final TelephonyInfo simInfo;
    private final AirplaneModeChecker roaming;

    @Inject
    public IccidMacro(final TelephonyInfo simInfo,
                      final AirplaneModeChecker roaming) {
        super("iccid");
        this.simInfo = simInfo;
        this.roaming = roaming;
    }

    @Override
    public String getValue() {
        if (roaming.isAirplaneModeOn()) {
            // BaseMacro.expand turns this null into an empty string, so the token is removed while
            // airplane mode is on.
            return null;
        }
        return simInfo.getIccId2();
    }
}
