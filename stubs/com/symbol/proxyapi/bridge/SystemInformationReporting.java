// Stand-in for Zebra's system information bridge, which only Zebra devices carry: its service is never ready here.
package com.symbol.proxyapi.bridge;

import android.content.Context;

public class SystemInformationReporting {

    private SystemInformationReporting() {
    }

    public static SystemInformationReporting getInstanceBlocking(Context context, long timeoutMillis) {
        return new SystemInformationReporting();
    }

    public boolean isServiceReady() {
        return false;
    }

    public String getMXVersionInfo() {
        return null;
    }
}
