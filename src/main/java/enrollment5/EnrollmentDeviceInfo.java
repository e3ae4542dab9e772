/*
 * Holds two enrollment flags and a JSON snapshot of a device, with value equality over all three
 * fields and a string form that leaves the snapshot out.
 */
package enrollment5;

import com.google.common.base.Objects;

import com.google.gson.JsonObject;

public final class EnrollmentDeviceInfo {
    private final boolean isOemAgent;
    private final boolean deviceGsmCertified;
    /**
     * Kept as the reference passed in, so later changes to that JsonObject also change what equals
     * and hashCode return.
     */
    private final JsonObject snapshot;

    /**
     * No argument is checked. A null snapshot is allowed, and equals and hashCode accept it
     * through the Guava Objects helpers.
     */
    public EnrollmentDeviceInfo(boolean isOemAgent, boolean deviceGsmCertified, JsonObject snapshot) {
        this.isOemAgent = isOemAgent;
        this.deviceGsmCertified = deviceGsmCertified;
        this.snapshot = snapshot;
    }

    public JsonObject getSnapshot() {
        return snapshot;
    }

    public boolean isDeviceGsmCertified() {
        return deviceGsmCertified;
    }

    public boolean isOemAgent() {
        return isOemAgent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes rather than using instanceof means only another
        // EnrollmentDeviceInfo can be equal.
        if (obj == null || EnrollmentDeviceInfo.class != obj.getClass()) {
            return false;
        }
        EnrollmentDeviceInfo compared = (EnrollmentDeviceInfo) obj;
        // Snapshot equality rests on JsonObject's own equals. hashCode uses the same three
        // fields, so equal instances hash alike.
        return isOemAgent == compared.isOemAgent
                && deviceGsmCertified == compared.deviceGsmCertified
                && Objects.equal(snapshot, compared.snapshot);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isOemAgent, deviceGsmCertified, snapshot);
    }

    // the snapshot holds device identifiers and is deliberately not printed
    @Override
    public String toString() {
        return "EnrollmentDeviceInfo{"
                + "isOemAgent=" + isOemAgent
                + ", deviceGsmCertified=" + deviceGsmCertified
                + ", snapshot= *(IS NOT PRINTED HERE)* }";
    }
}
