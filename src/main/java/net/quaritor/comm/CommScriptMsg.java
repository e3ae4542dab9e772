/*
 * Serializes a script message of type 28: a name, two count fields for version and flags, and a
 * body. readBody fills the fields in wire order and wraps the body bytes in a new SerialBuffer.
 * writeBody writes the fields in the same order and then copies the body buffer.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import java.io.IOException;

public class CommScriptMsg extends CommMsg {
    private String scriptName;
    private int scriptVersion;
    private int scriptFlags;
    private SerialBuffer scriptBody;

    @Inject
    public CommScriptMsg() {
        super(28);
    }

    /**
     * Returns the script name.
     */
    public String getDestination() {
        return this.scriptName;
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        this.scriptName = buffer.readString();
        this.scriptVersion = buffer.readCount();
        this.scriptFlags = buffer.readCount();
        byte[] body = buffer.readByteArray();
        // Wraps the whole byte array, from index 0 to its length, as the body.
        this.scriptBody = new SerialBuffer(body, 0, body.length);
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        buffer.writeString(this.scriptName);
        buffer.writeCount(this.scriptVersion);
        buffer.writeCount(this.scriptFlags);
        buffer.writeBufferCopy(this.scriptBody);
        return true;
    }

    @Override
    public String toString() {
        return "CommScriptMsg";
    }

    /**
     * Outgoing form: it takes an explicit type-28 header and starts with an empty body buffer.
     */
    public CommScriptMsg(String scriptName, int scriptVersion, int scriptFlags) {
        super(new MsgHeader(28));
        this.scriptName = scriptName;
        this.scriptVersion = scriptVersion;
        this.scriptFlags = scriptFlags;
        this.scriptBody = new SerialBuffer();
    }
}
