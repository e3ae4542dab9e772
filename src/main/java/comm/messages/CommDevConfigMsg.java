package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class CommDevConfigMsg extends CommMsg {
	public static final int INVALID_VALUE = 0x80000000;

	private final KeyValueStore devConfig;

	CommDevConfigMsg(String config) {
		super(23);
		this.devConfig = new KeyValueStore();
		this.devConfig.parse(config);
	}

	@Inject
	public CommDevConfigMsg() {
		super(23);
		this.devConfig = new KeyValueStore();
	}

	public KeyValueStore getDestination() {
		return devConfig;
	}

	@Override
	protected boolean readBody(SerialBuffer buffer) throws IOException {
		String config = buffer.readString();
		getDestination().parse(config);
		return true;
	}

	@Override
	protected boolean writeBody(SerialBuffer buffer) throws IOException {
		buffer.writeString(getDestination().serialize());
		return true;
	}

	@Override
	public String toString() {
		return "CommDevConfigMsg";
	}
}
