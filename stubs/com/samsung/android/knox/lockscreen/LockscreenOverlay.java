// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.lockscreen;

/** The lock-screen overlay is drawn by the vendor's service, which the stand-in has not: configuring is refused. */
public class LockscreenOverlay {

    private static final int ERROR_NOT_SUPPORTED = -1;

    public static class LSOEmergencyPhoneInfo {
        public String phoneNumber;
        public String text;
        public String icon;
        public int topPosition;
        public int bottomPosition;
        public int gravity;

        public LSOEmergencyPhoneInfo(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public boolean canConfigure() {
        return false;
    }

    public int configure(String name, String logoPath, String address, String phone) {
        return ERROR_NOT_SUPPORTED;
    }

    public int setEmergencyPhoneInfo(LSOEmergencyPhoneInfo info) {
        return ERROR_NOT_SUPPORTED;
    }

    public int setWallpaper(String imagePath) {
        return ERROR_NOT_SUPPORTED;
    }

    public void removeEmergencyPhone() {
    }

    public void resetOverlay() {
    }

    public void resetWallpaper() {
    }

    public void resetAll() {
    }
}
