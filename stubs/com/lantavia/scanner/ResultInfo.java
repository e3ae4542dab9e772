// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: the result of scanning one package or file.
package com.lantavia.scanner;

public class ResultInfo {
    public String sPackage;
    public String sPath;
    public String sThreatName;
    public String md5;
    public String bundleId;
    public int result;
    /** Whether the scanned file should be uploaded for analysis. */
    public boolean snd;
}
