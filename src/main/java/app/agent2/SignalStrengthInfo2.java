package app.agent2;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;

public interface SignalStrengthInfo2 {
    /**
     * Signal strength bars value.
     */
    int getSignalBars();

    /**
     * Returns received signal strength.
     */
    int getSignalStrength();

    /**
     * @return FLOW with signal strength updates
     */
    Flow<Unit> getSignalStrengthUpdates();

    SignalStrengthInfo2.SignalStrengthDefaults INSTANCE = SignalStrengthInfo2.SignalStrengthDefaults.INSTANCE;
    /**
     * Sentinel level for an unknown signal. It is 99, not 0, so it cannot be mistaken for a real
     * level.
     */
    int UNKNOWN_LEVEL = SignalStrengthDefaults.UNKNOWN_LEVEL;

    /**
     * @return signal level for the given sim slot.
     */
    int getLevelForSlot(int simSlot);

    final class SignalStrengthDefaults {
        /**
         * No-argument holder, and the private constructor keeps this the only instance.
         */
        static final SignalStrengthInfo2.SignalStrengthDefaults INSTANCE = new SignalStrengthInfo2.SignalStrengthDefaults();
        public static final int UNKNOWN_LEVEL = 99;

        private SignalStrengthDefaults() {
        }
    }
}
