/*
 * Normalises the injected CellularIdProvider2's results. The device id turns null into an empty
 * string, while the MEID and IMEI turn null or empty into "unavailable".
 */
package app.agent2;

import com.google.inject.Inject;

public class CellularIdProvider {

    private final CellularIdProvider2 cellularIdProvider;

    @Inject
    public CellularIdProvider(CellularIdProvider2 cellularIdProvider) {
        this.cellularIdProvider = cellularIdProvider;
    }

    /**
     * Only null and "" map to "unavailable"; a blank string such as " " passes through unchanged.
     */
    private static String unavailableIfEmpty(String value) {
        return (value == null || "".equals(value))
                ? "unavailable"
                : value;
    }

    private static String emptyIfNull(String value) {
        return value == null
                ? ""
                : value;
    }

    public String getCellularId() {
        return emptyIfNull(cellularIdProvider.getDeviceId());
    }

    public String getSubscriberIdOrUnavailable() {
        return unavailableIfEmpty(cellularIdProvider.getMeid());
    }

    public String getNetworkOperatorOrUnavailable() {
        return unavailableIfEmpty(cellularIdProvider.getImei());
    }
}
