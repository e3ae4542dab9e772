package app.knox;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;

import java.util.ArrayList;
import java.util.List;

import apn.ApnException;
import apn.ApnManager;
import apn.ApnSettings;

/**
 * The APNs of a Samsung device, through the Knox APN policy (written: the Samsung APN modules bind
 * ApnManager to it). An APN's id on the device is its MDM id, and its index too (the JavaScript apn
 * namespace takes a listed APN's id from its index); a default APN is made preferred once it is created.
 */
public class KnoxApnManager implements ApnManager {
    private final ApnSettingsPolicy policy;

    @Inject
    public KnoxApnManager(ApnSettingsPolicy policy) {
        this.policy = policy;
    }

    private static ApnSettings toApnSettings(com.samsung.android.knox.net.apn.ApnSettings knox) {
        ApnSettings settings = new ApnSettings();
        settings.setMdmId(knox.getId());
        settings.setIndex((int) knox.getId());
        settings.setDisplayName(knox.getName());
        settings.setApnName(knox.getApn());
        settings.setApnType(knox.getType());
        settings.setAuthType(knox.getAuthType());
        settings.setMcc(knox.getMcc());
        settings.setMnc(knox.getMnc());
        settings.setMmscServer(knox.getMmsc());
        settings.setMmsPort(knox.getMmsPort());
        settings.setMmsProxy(knox.getMmsProxy());
        settings.setServer(knox.getServer());
        settings.setPort(knox.getPort());
        settings.setProxy(knox.getProxy());
        settings.setUser(knox.getUser());
        settings.setPassword(knox.getPassword());
        settings.setMvnoType(knox.getMvnoType());
        settings.setMvnoValue(knox.getMvnoValue());
        return settings;
    }

    private static com.samsung.android.knox.net.apn.ApnSettings toKnox(ApnSettings settings) {
        com.samsung.android.knox.net.apn.ApnSettings knox = new com.samsung.android.knox.net.apn.ApnSettings();
        knox.setName(settings.getDisplayName());
        knox.setApn(settings.getApnName());
        knox.setType(settings.getApnType());
        knox.setAuthType(settings.getAuthType());
        knox.setMcc(settings.getMcc());
        knox.setMnc(settings.getMnc());
        knox.setMmsc(settings.getMmscServer());
        knox.setMmsPort(settings.getMmsPort());
        knox.setMmsProxy(settings.getMmsProxy());
        knox.setServer(settings.getServer());
        knox.setPort(settings.getPort());
        knox.setProxy(settings.getProxy());
        knox.setUser(settings.getUser());
        knox.setPassword(settings.getPassword());
        knox.setMvnoType(settings.getMvnoType());
        knox.setMvnoValue(settings.getMvnoValue());
        return knox;
    }

    @Override
    public List<ApnSettings> getApnList() {
        return loadApnList();
    }

    @Override
    public List<ApnSettings> loadApnList() {
        List<ApnSettings> result = new ArrayList<>();
        for (com.samsung.android.knox.net.apn.ApnSettings knox : policy.getApnList()) {
            result.add(toApnSettings(knox));
        }
        return result;
    }

    @Override
    public Optional<ApnSettings> getPreferredApn() {
        com.samsung.android.knox.net.apn.ApnSettings preferred = policy.getPreferredApnSettings();
        return preferred == null ? Optional.<ApnSettings>absent() : Optional.of(toApnSettings(preferred));
    }

    @Override
    public void deleteApn(long id) throws ApnException {
        if (!policy.deleteApn(id)) {
            throw new ApnException("Failed to delete APN: " + id);
        }
    }

    @Override
    public void setPreferredApn(long id) throws ApnException {
        if (!policy.setPreferredApn(id)) {
            throw new ApnException("Failed to set preferred APN: " + id);
        }
    }

    @Override
    public long addApn(ApnSettings settings) throws ApnException {
        long id = policy.createApnSettings(toKnox(settings));
        if (settings.isDefault() && id > 0) {
            setPreferredApn(id);
        }
        return id;
    }

    @Override
    public boolean isApnConfigured(long mdmId) {
        return policy.getApnSettings(mdmId) != null;
    }
}
