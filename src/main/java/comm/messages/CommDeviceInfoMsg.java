package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import device.snapshot.SnapshotItemException;
import device.snapshot.SnapshotStream;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class CommDeviceInfoMsg extends CommMsg {

    private final SnapshotStream deviceInfoProvider;
    private final KeyValueStore info;

    @Inject
    public CommDeviceInfoMsg(SnapshotStream deviceInfoProvider) {
        super(22);
        this.deviceInfoProvider = deviceInfoProvider;
        this.info = new KeyValueStore();
    }

    public KeyValueStore getDestination() {
        return this.info;
    }

    // Updates the deviceInfoProvider
    public void refresh() throws SnapshotItemException {
        deviceInfoProvider.update();
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        String infoString = buffer.readString();
        info.parse(infoString);
        buffer.skip(buffer.getLimit() - buffer.getCursor());
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        deviceInfoProvider.writeChunkTo(buffer);
        deviceInfoProvider.writeTo(buffer);
        return true;
    }

    @Override
    public String toString() {
        return "CommDevInfoMsg";
    }
}
