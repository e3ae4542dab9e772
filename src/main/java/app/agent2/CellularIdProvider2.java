package app.agent2;

/**
 * Provides cellular device ids.
 */
public interface CellularIdProvider2 {
      /**
       * The standard Android broadcast action sent when the SIM state changes.
       */
      String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * Returns MEID (mobile equipment identifier)
     */
    String getMeid();

    /**
     * Returns International Mobile Station Equipment Identity (IMEI)
     */
    String getImei();

    String getDeviceId();

    /**
     * simSlot selects the SIM slot to read.
     */
    String getDeviceIdForSlot(int simSlot);

}
