/*
 * Supplies the values the managed-device loader writes: a fixed "SupportInfo" title, the info map
 * from SupportInfoSource, and a map from settings keys to strings taken from TimeSyncConfig. It
 * also hands out the injected LogConfigStore and InfoCollector.
 */
package app.advancedsettings;

import com.google.inject.Inject;

import java.util.Map;

import app.settings.SettingsKey;

import app.timesync.TimeSyncConfig;

import info.InfoCollector;

import supportinfo.SupportInfoSource;

public class SupportInfoProvider {
    private final InfoCollector infoCollector;
    private final SupportInfoSource infoProvider;
    private final TimeSyncConfig statusProvider;

    private final LogConfigStore settings;

    @Inject
    public SupportInfoProvider(LogConfigStore settings, InfoCollector infoCollector, SupportInfoSource infoProvider, TimeSyncConfig statusProvider) {
        this.settings = settings;
        this.infoCollector = infoCollector;
        this.infoProvider = infoProvider;
        this.statusProvider = statusProvider;

    }

    public LogConfigStore getSettings() {
        return settings;
    }

    public InfoCollector getInfoCollector() {
        return infoCollector;
    }

    public Map<String, String> getSupportInfo() {
        return infoProvider.getInfo();
    }

    public String getTitle() {
        // The constant title is passed to replaceSettings together with the map from
        // getSupportInfo.
        return "SupportInfo";
    }

    public Map<SettingsKey, String> getStatusMap() {
        return statusProvider.getValues();
    }
}
