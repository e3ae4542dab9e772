/*
 * Command runner that copies the TemporaryChromeWorkaround settings section into Chrome's
 * application restrictions, converting each value to the type Chrome's manifest declares for that
 * key. It first gathers the declared restriction types from RestrictionsManager, then builds a
 * bundle key by key from the section, and finally sets that bundle through DevicePolicyManager for
 * the admin component, replacing Chrome's restrictions as a whole.
 */
package app.browser2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler class to update Chrome application restrictions
 * with values from the TemporaryChromeWorkaround section of the
 * device settings storage.
 */
public final class ChromeWorkaroundHandler implements CommandRunner {
    public static final String APPLY_WORKAROUND_COMMAND = "apply_temporary_chrome_workaround";
    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String WORKAROUND_SECTION = "TemporaryChromeWorkaround";
    private static final Logger LOG = LoggerFactory.getLogger(ChromeWorkaroundHandler.class);

    private final ComponentName adminComponent;
    private final Context context;
    private final DevicePolicyManager policyManager;
    private final SettingsStorage settings;

    @Inject
    public ChromeWorkaroundHandler(@Admin ComponentName admin,
                                   Context context,
                                   DevicePolicyManager devicePolicyManager,
                                   SettingsStorage settingsStorage) {
        this.adminComponent = admin;
        this.context = context;
        this.policyManager = devicePolicyManager;
        this.settings = settingsStorage;
    }

    @Override
    public ScriptResult execute(String[] ignored) {
        RestrictionsManager manager = ContextCompat.getSystemService(context, RestrictionsManager.class);
        // Without a RestrictionsManager service nothing is changed and the command reports
        // failure.
        if (manager == null) {
            return ScriptResult.FAILED;
        }
        // Declared restrictions of the Chrome package; section keys Chrome does not declare get no
        // type and are skipped below.
        Iterable<RestrictionEntry> restrictions = manager.getManifestRestrictions(CHROME_PACKAGE);
        // Restriction key -> declared restriction type
        Map<String, Integer> typeMap = new LinkedHashMap<>();
        for (RestrictionEntry entry : restrictions) {
            // A later entry with the same key would overwrite the earlier type.
            typeMap.put(entry.getKey(), entry.getType());
        }

        SettingsSection section = settings.getSection(WORKAROUND_SECTION);
        Bundle bundle = new Bundle();

        for (String key : section.getKeys()) {
            StorageValue value = section.getEntry(key);
            Integer type = typeMap.get(key);
            // The null check comes before comparing, since unboxing a missing type would throw;
            // unknown keys fall through to the debug log.
            if (type != null && type == RestrictionEntry.TYPE_BOOLEAN) {
                // orNull drops a value with no boolean form, so that key is left out instead of
                // failing the command.
                Boolean boolValue = value.asBoolean().orNull();
                if (boolValue != null) {
                    bundle.putBoolean(key, boolValue);
                }

            } else if (type != null && (type == RestrictionEntry.TYPE_STRING || type == RestrictionEntry.TYPE_CHOICE)) {
                String stringValue = value.asString().orNull();
                if (stringValue != null) {
                    bundle.putString(key, stringValue);
                }

            } else if (type != null && type == RestrictionEntry.TYPE_INTEGER) {
                Integer intValue = value.asInteger().orNull();
                if (intValue != null) {
                    bundle.putInt(key, intValue);
                }

            } else {
                // Other declared types, such as multi-select or bundle restrictions, are logged
                // and not written.
                LOG.atDebug().setMessage("Skipping key with unsupported type")
                        .addKeyValue("Restriction", key)
                        .addKeyValue("Type", type)
                        .log();
            }
        }
        // The bundle is set even when empty, which leaves Chrome with no restrictions from this
        // admin.
        policyManager.setApplicationRestrictions(adminComponent, CHROME_PACKAGE, bundle);
        return ScriptResult.OK;
    }

    /**
     * Holds no members and cannot be constructed outside this class; COMPANION is its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion COMPANION = new Companion();
}
