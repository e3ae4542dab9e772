package azure.compliance;

/**
 * The Azure registration of the device as read from its access token: device, tenant and user ids.
 */
public final class ComplianceInfo {

    private final String deviceId;
    private final String tenantId;
    private final String userId;

    public ComplianceInfo(String deviceId, String tenantId, String userId) {
        this.deviceId = deviceId;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The id that the heartbeat checks the registration with: the tenant, which the broker's
     * request takes as its authority.
     */
    public String getId() {
        return tenantId;
    }
}
