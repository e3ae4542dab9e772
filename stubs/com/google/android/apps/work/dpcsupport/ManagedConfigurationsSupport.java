// Stand-in for Google's DPC support library, which no registry serves: without its link to Google Play services the switch has no effect.
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;

public class ManagedConfigurationsSupport {

    public ManagedConfigurationsSupport(Context context, ComponentName admin) {
    }

    public void enableManagedConfigurations() {
    }

    public void disableManagedConfigurations() {
    }
}
