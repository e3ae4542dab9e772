// Stand-in for Huawei's device application admin API, which only Huawei devices carry: the list is kept in memory.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeviceApplicationManager {
    private final Set<String> persistentApps = new LinkedHashSet<>();

    public synchronized void addPersistentApp(ComponentName admin, List<String> packageNames) {
        persistentApps.addAll(packageNames);
    }

    public synchronized void removePersistentApp(ComponentName admin, List<String> packageNames) {
        persistentApps.removeAll(packageNames);
    }

    public synchronized List<String> getPersistentApp(ComponentName admin) {
        return new ArrayList<>(persistentApps);
    }
}
