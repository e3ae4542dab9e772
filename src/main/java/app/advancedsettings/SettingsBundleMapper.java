/*
 * Converts between settings sections and message bundles. toBundle copies only the entries that
 * can be read as strings. writeBundle turns each bundle value into a StorageValue chosen by its
 * exact runtime class, and null values and unregistered classes each take their own path.
 */
package app.advancedsettings;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.settings.SettingsSection;
import app.settings.StorageValue;

import app.messagebus.MessageBundle;

public final class SettingsBundleMapper
{
    // Converters from bundle values to storage values, keyed by the value's runtime class.
    private static final Map<Class, ValueConverter> converters;

    static
    {
        converters = new HashMap<>();
        converters.put(String.class, (ValueConverter<String>) StorageValue::of);
        converters.put(Date.class, (ValueConverter<Date>) StorageValue::of);
        converters.put(Boolean.class, (ValueConverter<Boolean>) StorageValue::of);
        converters.put(Integer.class, (ValueConverter<Integer>) StorageValue::of);
        converters.put(Long.class, (ValueConverter<Long>) StorageValue::of);
    }

    private SettingsBundleMapper()
    {

    }

    /**
     * Casting each StorageValue::of to a typed converter picks the matching overload, and the
     * result is stored under that class.
     */
    private interface ValueConverter<T>
    {
        StorageValue convert(T value);
    }

    public static MessageBundle toBundle(SettingsSection section)
    {
        MessageBundle result = new MessageBundle();
        for (String key : section.getKeys())
        {
            // Entries with no string form are left out, so the bundle can hold fewer keys than the
            // section.
            if (section.getEntry(key).asString().isPresent())
            {
                result.putString(key, section.getEntry(key).asString().get());
            }

        }
        return result;
    }

    public static void writeBundle(SettingsSection section, MessageBundle bundle)
    {
        for (Map.Entry<String, Object> bundleEntry : bundle.entrySet())
        {
            String bundleEntryKey = bundleEntry.getKey();
            Object bundleEntryValue = bundle.get(bundleEntryKey);
            if (bundleEntryValue == null)
            {
                // A null bundle value is still written, as an explicit null entry, rather than
                // skipped.
                section.putEntry(bundleEntryKey, StorageValue.nullValue());
                continue;
            }
            // The lookup uses the exact class, so a subclass of a registered type (for example a
            // Date subclass) falls back to ofObject.
            if (converters.get(bundleEntryValue.getClass()) == null)
            {
                section.putEntry(bundleEntryKey, StorageValue.ofObject(bundleEntryValue));
            } else
            {
                section.putEntry(bundleEntryKey, converters.get(bundleEntryValue.getClass()).convert(bundleEntryValue));
            }
        }
    }
}
