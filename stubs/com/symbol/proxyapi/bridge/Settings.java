// Stand-in for Zebra's settings bridge, which only Zebra devices carry: its service is never ready here, so nothing changes.
package com.symbol.proxyapi.bridge;

import android.content.Context;
import android.content.Intent;

public class Settings {

    private Settings() {
    }

    public static Settings getInstanceBlocking(Context context, long timeoutMillis) {
        return new Settings();
    }

    public boolean isServiceReady() {
        return false;
    }

    public void updateShortcut(char shortcut, Intent intent) {
    }

    public void clearShortcut(char shortcut) {
    }

    public void setLocationProviderEnabled(String provider, boolean enabled) {
    }

    public void setTime(long time) {
    }

    public String getCurrentLocale() {
        return null;
    }

    public boolean setCurrentLocale(String locale) {
        return false;
    }

    public void setTimeZone(String timeZone) {
    }

    public void setBackgroundDataSetting(boolean enabled) {
    }

    public void setBacklightBrightness(int level) {
    }

    public boolean unMountSDCard() {
        return false;
    }

    public boolean mountSDCard() {
        return false;
    }

    public boolean eraseSDCard() {
        return false;
    }
}
