/*
 * Describes an intent as settable properties: component, action, flags, data, MIME type,
 * categories, extras, source bounds, identifier and an optional nested selector intent.
 * getDescription composes a readable string from the getters, and equalsPartially offers a looser
 * comparison than full equality.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Set;

import app.uri.TypedStore;
import android.net.Uri;

import kotlin.collections.CollectionsKt;

public interface IntentWrapper {
    String getComponent();

    void setComponent(String component);

    String getAction();

    void setAction(String action);

    int getFlags();

    void setFlags(int flags);

    Uri getData();

    void setData(Uri data);

    String getType();

    void setType(String type);

    Set<String> getCategories();

    void setCategories(Set<String> categories);

    TypedStore getExtras();

    void setExtras(TypedStore extras);

    RectData getSourceBounds();

    void setSourceBounds(RectData sourceBounds);

    String getIdentifier();

    void setIdentifier(String identifier);

    IntentWrapper getSelector();

    void setSelector(IntentWrapper selector);

    default String getDescription() {
        String component = getComponent();
        String action = getAction();
        // Flags are printed in hex after a 0x prefix; for example, flags 16 give 0x10.
        String hexString = Integer.toHexString(getFlags());
        Uri data = getData();
        String type = getType();
        // Categories are joined with ", " inside brackets. A limit of -1 means no truncation, so
        // the "..." marker is never added.
        String categories = CollectionsKt.joinToString(getCategories(), ", ", "[", "]", -1, "...", null);
        TypedStore extras = getExtras();
        RectData sourceBounds = getSourceBounds();
        String identifier = getIdentifier();
        IntentWrapper selector = getSelector();
        // A selector is described recursively; without one, the text shows selector=[null].
        String description = selector != null ? selector.getDescription() : null;
        return "(component=" + component + ", action=" + action + ", flags=0x" + hexString + ", data=" + data + ", type=" + type + ", categories=" + categories + ")extras=" + extras + ", sourceBounds=" + sourceBounds + ", identifier=" + identifier + ", selector=[" + description + "]";
    }

    /**
     * Compares this intent partially with another one.
     *
     * @param other - intent to compare
     * @return true if this intent is partially equal {@code other} intent.
     */
    boolean equalsPartially(final Object other);
}
