/*
 * Routes every typed log callback to the current Writer and keeps enclosing writers on a stack, so
 * nested sections write to the innermost writer. Subclasses open a section with setWriter or
 * createWriter, and end() returns to the enclosing writer. Each new writer is registered in the
 * WriterRegistry. It is parented to the writer it replaces or, the first time, to the supplied
 * default writer. Value callbacks need an open section because they use currentWriter directly,
 * while error and warn fall back through resolveWriter.
 */
package io.writer;

import element.Element;

import output.DefaultWriter;
import output.Value;
import output.Writer;
import output.WriterRegistry;

import java.util.Stack;

import logging.LogWriter;

public abstract class StackedWriter implements LogWriter {
    /**
     * Holds the writers beneath the current one; the current writer itself is never on this stack.
     */
    private final Stack<Writer> stateStack = new Stack<Writer>();

    protected final WriterRegistry registry;

    protected Writer currentWriter;

    /**
     * Parent for the first writer only; it is cleared once used, so later top-level writers get no
     * parent.
     */
    private Writer defaultWriter;

    protected StackedWriter(final WriterRegistry registry, final Writer defaultWriter) {
        this.registry = registry;
        this.defaultWriter = defaultWriter;
    }

    /**
     * Prefers the current writer, then a DefaultWriter already in the registry without making it
     * current, and otherwise creates one that becomes current and is registered.
     */
    private Writer resolveWriter() {
        if (currentWriter != null) {
            return currentWriter;
        } else {
            final DefaultWriter defaultWriter = registry.get(DefaultWriter.class);
            if (defaultWriter != null) {
                return defaultWriter;
            } else {
                createWriter(DefaultWriter.class);
                return currentWriter;
            }
        }
    }

    /**
     * Example with default D: setWriter(A) gives A the parent D and clears D; setWriter(B) pushes
     * A, parents B to A and makes B current; end() restores A, and a second end() leaves no
     * current writer.
     */
    protected void setWriter(final Writer writer) {
        if (currentWriter == null) {
            if (defaultWriter != null) {
                writer.setParent(defaultWriter);
                defaultWriter = null;
            }
        } else {
            stateStack.push(currentWriter);
            writer.setParent(currentWriter);
        }

        currentWriter = writer;
        registry.add(currentWriter);
    }

    /**
     * Instantiates through the no-argument constructor by reflection, so writer classes need an
     * accessible one; both checked exceptions are rethrown wrapped in RuntimeException.
     */
    protected void createWriter(final Class<? extends Writer> writerClazz) {
        final Writer writer;
        try {
            writer = writerClazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        setWriter(writer);
    }

    @Override
    public void end() {
        // An empty stack means the outermost section has closed, leaving no current writer until
        // the next setWriter.
        currentWriter = stateStack.empty() ? null : stateStack.pop();
    }

    @Override
    public void onElements(int nameId, Element[] value) {
        currentWriter.writeElements(nameId, value);
    }

    @Override
    public void onValue(int nameId, Value value) {
        currentWriter.writeValue(nameId, value);
    }

    @Override
    public void error(String error) {
        // Uses resolveWriter, so the message is recorded even when no section is open.
        resolveWriter().addMessage(error);
    }

    @Override
    public void onFloat(int nameId, float value) {
        currentWriter.writeFloat(nameId, value);
    }

    @Override
    public void onShorts(int nameId, short[] value) {
        currentWriter.writeArray(nameId, value);
    }

    @Override
    public void onLong(int nameId, long value) {
        currentWriter.writeLong(nameId, value);
    }

    @Override
    public void onFloats(int nameId, float[] value) {
        currentWriter.writeFloats(nameId, value);
    }

    @Override
    public void onBytes(int nameId, byte[] value) {
        currentWriter.writeBytes(nameId, value);
    }

    @Override
    public void onInt(int nameId, int value) {
        currentWriter.writeInt(nameId, value);
    }

    @Override
    public void onDouble(int nameId, double value) {
        currentWriter.writeDouble(nameId, value);
    }

    @Override
    public void onInts(int nameId, int[] value) {
        currentWriter.writeInts(nameId, value);
    }

    @Override
    public void onShort(int nameId, short value) {
        // Short values widen to int and share writeInt, as the byte, unsigned and signed callbacks
        // do.
        currentWriter.writeInt(nameId, value);
    }

    @Override
    public void onByteArray(int nameId, byte[] value) {
        currentWriter.writeBytes(nameId, value);
    }

    @Override
    public void onShortArray(int nameId, short[] value) {
        currentWriter.writeArray(nameId, value);
    }

    @Override
    public void onElement(final int nameId, final Element value) {
        currentWriter.writeElement(nameId, value);
    }

    @Override
    public void onUnsignedInt(int nameId, int value) {
        currentWriter.writeInt(nameId, value);
    }

    @Override
    public void onSignedInt(int nameId, int value) {
        currentWriter.writeInt(nameId, value);
    }

    @Override
    public void onDoubles(int nameId, double[] value) {
        currentWriter.writeDoubles(nameId, value);
    }

    @Override
    public void warn(String warn) {
        resolveWriter().addMessage(warn);
    }

    @Override
    public void onIntArray(int nameId, int[] value) {
        // Unlike onInts, which calls writeInts, this goes through the writeArray overload, as the
        // short and long array callbacks do.
        currentWriter.writeArray(nameId, value);
    }

    @Override
    public void onByte(int nameId, byte value) {
        currentWriter.writeInt(nameId, value);
    }

    @Override
    public void onLongs(int nameId, long[] value) {
        currentWriter.writeArray(nameId, value);
    }
}
