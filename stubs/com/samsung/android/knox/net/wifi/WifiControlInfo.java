// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.net.wifi;

import java.util.List;

public class WifiControlInfo {
    public String adminPackageName;
    public List<String> entries;
}
