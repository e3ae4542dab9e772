/*
 * Reads the lock screen message from the injected LockscreenMessageSource and writes it, or ""
 * when it is null, under "LockscreenMessage". The item is not needed for partial snapshots, so it
 * is sent only when the message changes.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;

/**
 * Snapshot item for the lock screen message.
 */

class LockscreenMessageItem extends SnapshotItem implements NamedValueProvider<String> {
    private final LockscreenMessageSource messageSource;

    @Inject
    LockscreenMessageItem(LockscreenMessageSource messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * getValue reads through this method, so an override changes what both getValue and add see.
     */
    protected String readMessage() {
        return messageSource.readMessage();
    }

    @Override
    public void add(KeyValueStore items) {
        // A null message becomes "", so the key is always written and getItems never marks this
        // item not_available.
        items.putString(getName(), getValue().or(""));
    }

    @Override
    public String getName() {
        return "LockscreenMessage";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.fromNullable(readMessage());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
