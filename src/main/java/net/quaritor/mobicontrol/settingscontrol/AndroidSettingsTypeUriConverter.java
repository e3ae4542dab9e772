/*
 * Maps each settings type to the content provider URI of its settings table, and wraps the result
 * as UriParts for the settings observers.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.net.Uri;
import android.provider.Settings;

import app.codec.ParsedUri;
import app.codec.UriParts;

import java.util.EnumMap;

public class AndroidSettingsTypeUriConverter implements SettingsTypeUriConverter {

    /**
     * Filled once in the static block. DEFAULT maps to Uri.EMPTY, so asking for it yields an empty
     * URI rather than a settings table.
     */
    private static final EnumMap<SettingsType, Uri> SETTINGS_TYPE_URI = new EnumMap<>(SettingsType.class);

    static {
        SETTINGS_TYPE_URI.put(SettingsType.DEFAULT, Uri.EMPTY);
        SETTINGS_TYPE_URI.put(SettingsType.SYSTEM, Settings.System.CONTENT_URI);
        SETTINGS_TYPE_URI.put(SettingsType.SECURE, Settings.Secure.CONTENT_URI);
        SETTINGS_TYPE_URI.put(SettingsType.GLOBAL, Uri.parse("content://settings/global"));
    }

    @Override
    public UriParts getUriForSettingsType(final SettingsType settingsType) {
        return new ParsedUri(SETTINGS_TYPE_URI.get(settingsType));
    }
}
