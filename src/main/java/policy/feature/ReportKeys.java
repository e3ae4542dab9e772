/*
 * String key constants, one for each FeatureReportDescriptor field (id, payload_type, payload_cmd,
 * report_status and so on) plus FEATURE_REPORTS; the private constructor prevents instances.
 */
package policy.feature;

public final class ReportKeys {
    public static final String FEATURE_REPORTS = "feature_reports";
    public static final String ID = "id";
    public static final String PAYLOAD_CMD = "payload_cmd";
    public static final String PAYLOAD_TYPE = "payload_type";
    public static final String PAYLOAD_ID = "payload_id";
    public static final String PARAM = "param";
    public static final String REPORT_STATUS = "report_status";
    public static final String FEATURE_STATUS = "feature_status";
    public static final String CONTAINER_ID = "container_id";
    public static final String EXTRAS = "extras";

    private ReportKeys() {
    }
}
