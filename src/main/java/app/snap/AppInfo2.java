package app.snap;

/**
 * The kiosk app (home screen) the lockdown shows: its ids, tenant and instance, name, type and version, and the oldest agent version it runs on.
 */
public final class AppInfo2 {
    private final String appId;
    private final String tenantId;
    private final String instanceId;
    private final String minimumSnapAgentVersion;
    private final String appVersionId;
    private final String appName;
    private final String appTypeId;
    private final String appVersion;

    public AppInfo2(String appId, String tenantId, String instanceId, String minimumSnapAgentVersion, String appVersionId, String appName, String appTypeId, String appVersion) {
        this.appId = appId;
        this.tenantId = tenantId;
        this.instanceId = instanceId;
        this.minimumSnapAgentVersion = minimumSnapAgentVersion;
        this.appVersionId = appVersionId;
        this.appName = appName;
        this.appTypeId = appTypeId;
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getMinimumSnapAgentVersion() {
        return minimumSnapAgentVersion;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppTypeId() {
        return appTypeId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
