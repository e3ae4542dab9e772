/*
 * Encodes and decodes a remote-control message of type 100: two strings, six count fields (stage,
 * sub-stage, minor and major version, display info, flags), an optional model name and an optional
 * command buffer. The model name is on the wire only when stage is 0. The command buffer is read
 * only when the RCF_PC_COMMANDS bit is set in flags. Flags hold RemoteControlFlag values combined
 * by bitwise OR.
 */
package net.quaritor.comm;

import app.serial.SerialBuffer;

import com.google.inject.Inject;

import java.io.IOException;

public class RemoteControlMsg extends CommMsg {
    public static final int MESSAGE_TYPE = 100;
    private static final int ARG_OFFSET = 4;
    private int stage;
    private int subStage;
    private int minorVersion;
    private int majorVersion;
    private int displayInfo;
    private int flags;
    private String deviceName = "";
    private String remoteInfo = "";
    private String modelName;
    private SerialBuffer commandBuffer;

    /**
     * Bit values for the flags field. Each nonzero value is a single bit, so several flags combine
     * in one int.
     */
    public enum RemoteControlFlag {
        RCF_NONE(0),
        RCF_SOFT_RESET(1),
        RCF_FORCE_RC(2),
        RCF_PC_COMMANDS(16),
        RCF_SCREEN_INFO(32),
        RCF_MODEL_INFO(64);

        private final int value;

        RemoteControlFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Inject
    public RemoteControlMsg() {
        super(MESSAGE_TYPE);
        flags = RemoteControlFlag.RCF_NONE.getValue();
        modelName = "";
    }

    /**
     * Returns nothing. It sets stage to -1, so a later writeBody leaves out the model name, which
     * is written only at stage 0.
     */
    public void getDestination() {
        stage = -1;
    }

    // Serializes the header and returns its byte at ARG_OFFSET, or 0 if the header is too short.
    public byte readCommandByte() throws IOException {
        SerialBuffer parseBuffer = new SerialBuffer();
        getHeader().writeTo(parseBuffer);
        parseBuffer.setPosition(0);
        return parseBuffer.remaining() > ARG_OFFSET ? parseBuffer.getData()[ARG_OFFSET] : 0;
    }

    public SerialBuffer getCommandBuffer() {
        return commandBuffer;
    }

    public int getFlags() {
        return flags;
    }

    public String getRemoteInfo() {
        return remoteInfo;
    }

    public boolean hasFlag(RemoteControlFlag flag) {
        // True only when every bit of the flag is set. For RCF_NONE, whose value is 0, it is
        // always true.
        return (flags & flag.getValue()) == flag.getValue();
    }

    public void incrementStage() {
        stage++;
    }

    public void setDisplayInfo(int displayInfo) {
        this.displayInfo = displayInfo;
    }

    public void setCommandBuffer(SerialBuffer commandBuffer) {
        this.commandBuffer = commandBuffer;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setRemoteInfo(String remoteInfo) {
        this.remoteInfo = remoteInfo;
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        deviceName = buffer.readString();
        setRemoteInfo(buffer.readString());
        stage = buffer.readCount();
        subStage = buffer.readCount();
        minorVersion = buffer.readCount();
        majorVersion = buffer.readCount();
        displayInfo = buffer.readCount();
        flags = buffer.readCount();
        modelName = "";
        // The model name is read only at stage 0, the same condition writeBody uses.
        if (stage == 0) {
            modelName = buffer.readString();
        }
        // Clears any earlier command buffer first, so a message read without RCF_PC_COMMANDS keeps
        // none from a previous read.
        setCommandBuffer(null);
        if (hasFlag(RemoteControlFlag.RCF_PC_COMMANDS)) {
            setCommandBuffer(buffer.copyBuffer());
        }
        return true;
    }

    @Override
    public boolean writeBody(SerialBuffer buffer) throws IOException {
        // The screen-info and model-info bits are cleared before writing, and this also changes
        // the stored flags. For example, flags 112 (16|32|64) become 16.
        flags &= ~RemoteControlFlag.RCF_SCREEN_INFO.getValue();
        flags &= ~RemoteControlFlag.RCF_MODEL_INFO.getValue();
        buffer.writeString(deviceName);
        buffer.writeString(getRemoteInfo());
        buffer.writeCount(stage);
        buffer.writeCount(subStage);
        buffer.writeCount(minorVersion);
        buffer.writeCount(majorVersion);
        buffer.writeCount(displayInfo);
        buffer.writeCount(flags);
        if (stage == 0) {
            buffer.writeString(modelName);
        }
        // Needs both the flag and a non-null buffer; with the flag set but no buffer, nothing
        // follows the fixed fields.
        if (hasFlag(RemoteControlFlag.RCF_PC_COMMANDS) && getCommandBuffer() != null) {
            buffer.writeBufferCopy(getCommandBuffer());
        }
        return true;
    }

    @Override
    public String toString() {
        return "MACommRCMsg(stage=" + stage + ")";
    }
}
