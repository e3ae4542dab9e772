/*
 * Holds a named group of serializable entries keyed by string, together with a scan mode, and
 * converts the whole group to and from an object stream. The write method emits the exact layout
 * that the static read method expects. The layout stores each entry's runtime class name, so read
 * can choose which decoder to call. Entries live in a concurrent map, so the group can be filled
 * and read from several threads.
 */
package store;

import com.google.common.base.Optional;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import codec.barcode.BarcodeMetadata;
import codec.barcode.BlockSet;

import app.scan.ScanMode;

import serialization.ExternalSerializable;

public class NamedEntryGroup {
	private final String name;
	private ScanMode action;
    private final Map<String, ExternalSerializable> entries;

	public NamedEntryGroup(String name, ScanMode action) {
        entries = new ConcurrentHashMap<>();
		this.name = name;
		this.action = action;
	}

    /**
     * Reads in this order: name, action, entry count, then for each entry a key, a class name and
     * the entry data.
     */
    public static NamedEntryGroup read(final ObjectInput stream) throws IOException {
        String name = stream.readUTF();
        // The action is stored as its string form and turned back into a ScanMode here, which
        // pairs with action.getAction() in write.
        ScanMode action = ScanMode.getByAction(stream.readUTF());
        NamedEntryGroup group = new NamedEntryGroup(name, action);

        int entries = stream.readInt();

        for (int i = 0; i < entries; i++) {
            String key = stream.readUTF();
            String type = stream.readUTF();

            ExternalSerializable entry = null;

            // The match is on the fully qualified class name that write stored, so renaming or
            // moving either entry class breaks streams written before the change.
            if (BlockSet.class.getName().equals(type)) {
                entry = BlockSet.readFrom(stream);
            }

            if (BarcodeMetadata.class.getName().equals(type)) {
                entry = BarcodeMetadata.readFrom(stream);
            }

            group.putEntry(key, entry);
        }

        return group;
    }

	public ScanMode getAction() {
		return action;
	}

	/**
	 * The cast to V is unchecked, so V must be the type that was stored under this key or the
	 * caller fails later at its use site.
	 */
	public <V extends ExternalSerializable> com.google.common.base.Optional<V> getEntry(String type) {
        return Optional.fromNullable((V)entries.get(type));
	}

	public String getName()
    {
		return name;
	}

	/**
	 * ConcurrentHashMap rejects null keys and values, so both must be non-null; a repeated key
	 * replaces the earlier entry.
	 */
	public <V extends ExternalSerializable> void putEntry(String type, V value) {
        entries.put(type, value);
	}

	public void setAction(ScanMode action) {
		this.action = action;
	}

	/**
	 * Field order must stay in step with read; the entry count comes from size() before the loop
	 * writes the entries.
	 */
	public void write(ObjectOutput output) throws IOException {
        output.writeUTF(name);
        output.writeUTF(action.getAction());
        output.writeInt(entries.size());

        for (Map.Entry<String, ExternalSerializable> entry: entries.entrySet()) {
            output.writeUTF(entry.getKey());
            output.writeUTF(entry.getValue().getClass().getName());
            entry.getValue().writeExternal(output);
        }
    }

	@Override
	public String toString() {
        return name;
	}
}
