package net.quaritor.mobicontrol.common.kickoff.services.dse;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the deployment server extension (DSE) to an enrollment URL: the deployment servers
 * to connect to, the device's site, class and name, the root certificates to trust, the add-device
 * rule and its device family, or the server's error messages. Read from JSON with Gson; a field
 * missing from the answer keeps its default.
 */
public class DseEnrollmentModel {
    @SerializedName("DsList")
    private String[] dsList = new String[0];
    @SerializedName("SiteName")
    private String siteName;
    @SerializedName("DeviceClass")
    private String deviceClass;
    @SerializedName("DeviceName")
    private String deviceName;
    @SerializedName("RootCertificates")
    private String[] rootCertificates = new String[0];
    @SerializedName("AddDeviceRuleId")
    private int addDeviceRuleId;
    @SerializedName("DeviceFamily")
    private int deviceFamily = -1;
    @SerializedName("ErrorLogMessage")
    private String errorLogMessage;
    @SerializedName("ErrorUserMessage")
    private String errorUserMessage;

    public DseEnrollmentModel() {
    }

    public String[] getDsList() {
        return dsList == null ? new String[0] : dsList;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String[] getRootCertificates() {
        return rootCertificates == null ? new String[0] : rootCertificates;
    }

    public int getAddDeviceRuleId() {
        return addDeviceRuleId;
    }

    public int getDeviceFamily() {
        return deviceFamily;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }
}
