// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.application;

import java.util.List;

public class AppControlInfo {
    public String adminPackageName;
    public List<String> entries;
}
