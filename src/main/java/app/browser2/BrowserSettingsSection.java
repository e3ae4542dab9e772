/*
 * Section payload bound to the "Browser" section of settings storage; BrowserPolicies reads its
 * values through it.
 */
package app.browser2;

import com.google.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsStorage;

public class BrowserSettingsSection extends SectionPayload {
    private static final String SECTION_NAME = "Browser";

    @Inject
    public BrowserSettingsSection(SettingsStorage storage) {
        super(SECTION_NAME, storage);
    }
}
