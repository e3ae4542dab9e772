package app.util2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable stream of plain values: written in order with the write methods, read back in the
 * same order with the read methods (a read of the wrong type, or past the end, throws
 * IllegalStateException). It carries a {@link ResultCallback}'s fields in an intent extra.
 */
public class FailedUnlockAttemptManager implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Serializable> values = new ArrayList<>();
    private int position;

    public void writeString(String value) {
        values.add(value);
    }

    public void writeInt(int value) {
        values.add(value);
    }

    public void writeBoolean(boolean value) {
        values.add(value);
    }

    public String readString() {
        Object value = next();
        if (value != null && !(value instanceof String)) {
            throw new IllegalStateException("Expected a string at " + (position - 1) + ", found " + value);
        }
        return (String) value;
    }

    public int readInt() {
        Object value = next();
        if (!(value instanceof Integer)) {
            throw new IllegalStateException("Expected an int at " + (position - 1) + ", found " + value);
        }
        return (Integer) value;
    }

    public boolean readBoolean() {
        Object value = next();
        if (!(value instanceof Boolean)) {
            throw new IllegalStateException("Expected a boolean at " + (position - 1) + ", found " + value);
        }
        return (Boolean) value;
    }

    private Object next() {
        if (position >= values.size()) {
            throw new IllegalStateException("Read past the end of the stream (" + values.size() + " values)");
        }
        return values.get(position++);
    }
}
