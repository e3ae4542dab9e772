// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.custom;

/** The system locale and mobile data are switched by the vendor's service, which the stand-in has not: both are refused. */
public class SettingsManager {

    private static final int ERROR_NOT_SUPPORTED = -1;

    public int setSystemLocale(String language, String country) {
        return ERROR_NOT_SUPPORTED;
    }

    public int setMobileDataState(boolean enable) {
        return ERROR_NOT_SUPPORTED;
    }
}
