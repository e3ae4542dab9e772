package app.lockdown;

import com.google.gson.annotations.SerializedName;

/**
 * A menu item of a kiosk home screen from the kiosk auth configuration, as the home screen writer
 * stores it in the post-authentication kiosk profile (MnuPr, MnuNm, MnuImg, MnuFlag,
 * MnuUseAppIcon, MnuSingleApp under the zero-based position).
 */
public final class EnrollmentContext {
    @SerializedName("Position")
    private String position;

    @SerializedName("Priority")
    private String priority;

    @SerializedName("Name")
    private String name;

    @SerializedName("ImageName")
    private String imageName;

    @SerializedName("Flag")
    private String flag;

    @SerializedName("UseAppIcon")
    private String useAppIcon;

    @SerializedName("SingleApp")
    private String singleApp;

    public String getPosition() {
        return position;
    }

    public String getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public String getImageName() {
        return imageName;
    }

    public String getFlag() {
        return flag;
    }

    public String getUseAppIcon() {
        return useAppIcon;
    }

    public String getSingleApp() {
        return singleApp;
    }
}
