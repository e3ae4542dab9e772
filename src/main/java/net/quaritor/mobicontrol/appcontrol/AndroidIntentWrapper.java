package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import app.uri.AndroidBundleWrapper;
import app.uri.TypedStore;

/**
 * An {@link IntentWrapper} over an Android intent; the component is kept in its flattened form
 * ("package/class").
 */
public class AndroidIntentWrapper implements IntentWrapper {

    private final Intent intent;

    public AndroidIntentWrapper() {
        this(new Intent());
    }

    public AndroidIntentWrapper(final Intent intent) {
        this.intent = intent;
    }

    public Intent getNativeIntent() {
        return intent;
    }

    @Override
    public String getComponent() {
        final ComponentName component = intent.getComponent();
        return component == null ? null : component.flattenToString();
    }

    @Override
    public void setComponent(final String component) {
        intent.setComponent(component == null ? null : ComponentName.unflattenFromString(component));
    }

    @Override
    public String getAction() {
        return intent.getAction();
    }

    @Override
    public void setAction(final String action) {
        intent.setAction(action);
    }

    @Override
    public int getFlags() {
        return intent.getFlags();
    }

    @Override
    public void setFlags(final int flags) {
        intent.setFlags(flags);
    }

    @Override
    public Uri getData() {
        return intent.getData();
    }

    /**
     * Keeps the type (Intent.setData alone would clear it).
     */
    @Override
    public void setData(final Uri data) {
        intent.setDataAndType(data, intent.getType());
    }

    @Override
    public String getType() {
        return intent.getType();
    }

    /**
     * Keeps the data (Intent.setType alone would clear it).
     */
    @Override
    public void setType(final String type) {
        intent.setDataAndType(intent.getData(), type);
    }

    @Override
    public Set<String> getCategories() {
        final Set<String> categories = intent.getCategories();
        return categories == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new HashSet<>(categories));
    }

    @Override
    public void setCategories(final Set<String> categories) {
        for (String category : getCategories()) {
            intent.removeCategory(category);
        }
        if (categories != null) {
            for (String category : categories) {
                intent.addCategory(category);
            }
        }
    }

    /**
     * A copy of the extras; empty when the intent has none.
     */
    @Override
    public TypedStore getExtras() {
        final Bundle extras = intent.getExtras();
        return new AndroidBundleWrapper(extras == null ? new Bundle() : extras);
    }

    /**
     * @throws IllegalArgumentException for extras that are not a bundle
     */
    @Override
    public void setExtras(final TypedStore extras) {
        if (extras == null) {
            intent.replaceExtras((Bundle) null);
        } else if (extras instanceof AndroidBundleWrapper) {
            intent.replaceExtras(((AndroidBundleWrapper) extras).getBundle());
        } else {
            throw new IllegalArgumentException("Extras must be a bundle: " + extras.getClass().getName());
        }
    }

    @Override
    public RectData getSourceBounds() {
        final Rect bounds = intent.getSourceBounds();
        return bounds == null ? null : new RectData(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setSourceBounds(final RectData sourceBounds) {
        intent.setSourceBounds(sourceBounds == null ? null : new Rect((int) sourceBounds.getLeft(), (int) sourceBounds.getTop(),
                (int) sourceBounds.getRight(), (int) sourceBounds.getBottom()));
    }

    @Override
    public String getIdentifier() {
        return intent.getIdentifier();
    }

    @Override
    public void setIdentifier(final String identifier) {
        intent.setIdentifier(identifier);
    }

    @Override
    public IntentWrapper getSelector() {
        final Intent selector = intent.getSelector();
        return selector == null ? null : new AndroidIntentWrapper(selector);
    }

    /**
     * @throws IllegalArgumentException for a selector that is not an Android intent
     */
    @Override
    public void setSelector(final IntentWrapper selector) {
        if (selector == null) {
            intent.setSelector(null);
        } else if (selector instanceof AndroidIntentWrapper) {
            intent.setSelector(((AndroidIntentWrapper) selector).getNativeIntent());
        } else {
            throw new IllegalArgumentException("Selector must be an Android intent");
        }
    }

    /**
     * True when the other intent has what this one sets: the same component, action, data, type
     * and categories where this one has them, and its extras partially equal.
     */
    @Override
    public boolean equalsPartially(final Object other) {
        if (!(other instanceof IntentWrapper)) {
            return false;
        }
        final IntentWrapper that = (IntentWrapper) other;
        return matches(getComponent(), that.getComponent())
                && matches(getAction(), that.getAction())
                && matches(getData(), that.getData())
                && matches(getType(), that.getType())
                && that.getCategories().containsAll(getCategories())
                && getExtras().equalsPartially(that.getExtras());
    }

    private static boolean matches(final Object mine, final Object theirs) {
        return mine == null || Objects.equals(mine, theirs);
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
