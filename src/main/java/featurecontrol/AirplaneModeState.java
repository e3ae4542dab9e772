/*
 * Airplane mode policy as two states. OFF forces airplane mode off and checks that it is off.
 * NOT_IMPOSED does nothing and always counts as satisfied. getFromBoolean picks the state from the
 * feature's disabled flag.
 */
package featurecontrol;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

enum AirplaneModeState {
    OFF {
        private static final int AIRPLANE_MODE_OFF = 0;
        private static final int AIRPLANE_MODE_ON = 1;

        @Override
        protected void execute(final AirplaneModeSetter airplaneModeSetter) {
            turnOffAirplaneMode(airplaneModeSetter);
        }

        @Override
        protected boolean isCurrentState(final SecureSettingsManager secureSettings) {
            return isAirplaneModeOff(secureSettings);

        }

        private boolean isAirplaneModeOff(final SecureSettingsManager secureSettings) {
            // A missing setting reads as 0, and any value other than 1 counts as off; for example,
            // 2 and unset both give true.
            return secureSettings.readGlobalSettingInt("airplane_mode_on", AIRPLANE_MODE_OFF) != AIRPLANE_MODE_ON;
        }

        private void turnOffAirplaneMode(final AirplaneModeSetter airplaneModeSetter) {
            airplaneModeSetter.setAirplaneMode2(false);
        }
    },
    NOT_IMPOSED {
        @Override
        protected void execute(final AirplaneModeSetter airplaneModeSetter) {

        }

        @Override
        protected boolean isCurrentState(final SecureSettingsManager secureSettings) {
            // NOT_IMPOSED makes no demand, so it matches whatever the setting is.
            return true;
        }
    };

    /**
     * true maps to OFF, false to NOT_IMPOSED.
     */
    public static AirplaneModeState getFromBoolean(final boolean isDisabled) {
        if (isDisabled) {
            return OFF;
        }
        return NOT_IMPOSED;
    }

    protected abstract void execute(AirplaneModeSetter airplaneModeSetter);

    protected abstract boolean isCurrentState(SecureSettingsManager secureSettings);

}
