package net.quaritor.mobicontrol.settingscontrol;

import app.codec.UriParts;

public interface SettingsTypeUriConverter {

    /**
     * Get content provider URI for the settings type.
     *
     * @param settingsType settings type
     * @return Uri for the settings type
     */
    UriParts getUriForSettingsType(SettingsType settingsType);
}
