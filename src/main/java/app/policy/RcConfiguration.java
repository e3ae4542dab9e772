package app.policy;

import app.remotecontrol.RcDetectionCounter;

import java.util.Collections;
import java.util.List;

/**
 * Holds the remote control (RC) configuration:
 * Previously detected RC API - might also be RC API compatible to DS-app (detection blocked), the set of RC APIs
 * compatible for the current MDM.
 */
public class RcConfiguration {
    private final RcApi rcApi;
    private final List<RcApi> compatibleRcApis;
    private final RcDetectionCounter capabilities;

    public RcConfiguration(RcApi rcApi, List<RcApi> compatibleRcApis, RcDetectionCounter capabilities) {
        this.rcApi = rcApi;
        // The list is kept by reference. getCompatibleRcApis returns an unmodifiable view, so
        // later changes to the caller's list still show through.
        this.compatibleRcApis = compatibleRcApis;
        this.capabilities = capabilities;
    }

    public List<RcApi> getCompatibleRcApis() {
        return Collections.unmodifiableList(compatibleRcApis);
    }

    public RcApi getRcApi() {
        return rcApi;
    }

    /**
     * Checks if the given {@link RcApi} entry is compatible for the current MDM/DS.
     * @param api RC API to check for compatibility
     * @return true if compatible, otherwise false.
     */
    public boolean isCompatible(RcApi api) {
        return compatibleRcApis.contains(api);
    }

    /**
     * @return display value for the RC API. Makes sure "NONE" gets returned if blocked.
     */
    public String getDisplayString() {
        if (!capabilities.isRcSafe()) {
            // When blocked, the NONE label comes first with the detected API in parentheses, e.g.
            // "No RC (RC+)".
            return RcApi.NONE.getDisplayString() + " (" + rcApi.getDisplayString() + ")";
        }
        return rcApi.getDisplayString();
    }

    /**
     * @return identifier value for the RC API. Makes sure NONE gets returned if blocked.
     */
    public int getRcId() {
        if (!capabilities.isRcSafe()) {
            // When blocked, the id becomes 0 from NONE, while the display string still names the
            // detected API.
            return RcApi.NONE.getRcId();
        }
        return rcApi.getRcId();
    }

    /**
     * Equality and hashCode use only rcApi. Configurations that differ in compatible APIs or
     * capabilities still compare equal.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        RcConfiguration that = (RcConfiguration) object;
        return rcApi == that.rcApi;
    }

    @Override
    public int hashCode() {
        return rcApi.hashCode();
    }

    @Override
    public String toString() {
        return "RcConfiguration{" + "rcApi=" + rcApi + ", compatibleRcApis=" + compatibleRcApis + '}';
    }
}
