/*
 * Controls microphone use through the LG manager by sending the inverse of the stored
 * "DisableMicrophone" flag as the allow value. When the microphone is to be allowed, it scans
 * installed packages for those that request the record-audio permission and passes them as the
 * whitelist. When it is disallowed, the whitelist argument is null. Reading the state returns the
 * inverse of the device's allow flag.
 */
package galberia.feature;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.PackageInfoHelper;
import net.quaritor.mobicontrol.appcontrol.PackageInfoWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class DisableMicrophoneFeature extends SettingsBooleanFeature {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;
    private final PackageInfoHelper packageInfoHelper;

    @Inject
    public DisableMicrophoneFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage, PackageInfoHelper packageInfoHelper) {
        super(settingsStorage, DeviceFeature.createKey("DisableMicrophone"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
        this.packageInfoHelper = packageInfoHelper;
    }

    /**
     * Collects the names of installed packages whose requested permissions include RECORD_AUDIO; a
     * package whose permission array is null is skipped instead of throwing.
     */
    private List<String> findAudioRecordingApps() {
        List<String> matchingPkgList = new ArrayList<String>();
        List<PackageInfoWrapper> installedPackages = packageInfoHelper.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfoWrapper pkgInfo : installedPackages) {
            String[] requestedPermissions = pkgInfo.getRequestedPermissions();
            if (requestedPermissions != null) {
                // The loop does not stop at a match, so a package that lists the permission twice
                // is added twice.
                for (String currentPermission : requestedPermissions) {
                    if (Manifest.permission.RECORD_AUDIO.equals(currentPermission)) {
                        matchingPkgList.add(pkgInfo.getName());
                    }
                }
            }
        }
        return matchingPkgList;
    }

    @Override
    protected void setFeatureState(boolean status) throws FeatureControlException {
        boolean reveseStatus = !status;
        // The log entry records the allow value, the inverse of status.
        LogRegistry.register(new LogEntry("DisableMicrophone", reveseStatus));
        // While the microphone is allowed, every app requesting audio recording is whitelisted
        List<String> audioRecordingApps = reveseStatus ? findAudioRecordingApps() : null;
        // The allow flag is set before the whitelist, and both get the same value; for example,
        // status false gives allow true along with the full scan result.
        galbeRiaManager.setAllowMicrophone(adminComponent, reveseStatus);
        galbeRiaManager.setMicrophoneWhitelist(adminComponent, reveseStatus, audioRecordingApps);
    }

    @Override
    public Boolean currentFeatureState() {
        return !galbeRiaManager.getAllowMicrophone(adminComponent);
    }

}
