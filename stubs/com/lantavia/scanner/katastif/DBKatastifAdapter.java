// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: the upload queue, kept in memory.
package com.lantavia.scanner.katastif;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DBKatastifAdapter {
    private static final DBKatastifAdapter INSTANCE = new DBKatastifAdapter();

    private final Map<String, UploadData> packages = new LinkedHashMap<>();

    private DBKatastifAdapter() {
    }

    public static DBKatastifAdapter getInstance() {
        return INSTANCE;
    }

    public synchronized void addPackage(String pkgname, int isFile, String bundleId) {
        packages.put(pkgname, new UploadData(pkgname, isFile, bundleId));
    }

    public synchronized void deletePackage(String pkgname) {
        packages.remove(pkgname);
    }

    public synchronized ArrayList<UploadData> getAllPackages() {
        return new ArrayList<>(packages.values());
    }

    public synchronized int countPackages() {
        return packages.size();
    }
}
