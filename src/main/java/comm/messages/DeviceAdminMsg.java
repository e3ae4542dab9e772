package comm.messages;

import app.serial.SerialBuffer;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class DeviceAdminMsg extends CommMsg {

    private int command;
    private String deviceId;

    public DeviceAdminMsg(String deviceId) {
        super(43);
        this.deviceId = deviceId;
        this.command = 24;
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        this.command = buffer.readCount();
        buffer.readCount();
        buffer.readCount();
        buffer.readCount();
        this.deviceId = buffer.readString();
        buffer.readString();
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        buffer.writeCount(this.command);
        buffer.writeCount(0);
        buffer.writeCount(0);
        buffer.writeCount(1);
        buffer.writeString(deviceId);
        buffer.writeString("");
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CommDeviceAdminMsg").append('{');
        sb.append("command=").append(command);
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
