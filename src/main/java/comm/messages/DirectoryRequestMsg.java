package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import device.snapshot.AuthenticationEncoder;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class DirectoryRequestMsg extends CommMsg {

    private final AuthenticationEncoder idProvider;
    private final String deviceId;

    @Inject
    public DirectoryRequestMsg(String deviceId, AuthenticationEncoder idProvider) {
        super(34);
        this.deviceId = deviceId;
        this.idProvider = idProvider;
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        throw new IOException("this method should not be called from client");
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        buffer.writeByte(0);
        buffer.writeAll(idProvider.getSalt());
        buffer.writeString(deviceId);
        return true;
    }

    @Override
    public String toString() {
        return "CommDirectoryRequestMsg [type=0, deviceId=" + deviceId + "]";
    }
}
