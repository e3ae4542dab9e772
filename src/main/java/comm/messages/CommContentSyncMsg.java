package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class CommContentSyncMsg extends CommMsg {

	public static final int STATUS_START = 1;
	public static final int STATUS_END = 2;

	private int fileCount;
	private long totalSize;
	private int blockSize;
	private int status;

	@Inject
	public CommContentSyncMsg() {
		super(80);
	}

	public int getDestination() {
		return fileCount;
	}

	public int getStatus() {
		return status;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	@Override
	protected boolean readBody(SerialBuffer buffer) throws IOException {
		this.status = buffer.readCount();
		this.fileCount = buffer.readCount();
		this.totalSize = buffer.readLong();
		this.blockSize = buffer.readCount();

		// Block entries (size, offset) are read and discarded
		int numBlocks = buffer.readCount();
		for (int i = 0; i < numBlocks; i++) {
			buffer.readCount();
			buffer.readCount();
		}
		return true;
	}

	@Override
	protected boolean writeBody(SerialBuffer buffer) throws IOException {
		buffer.writeCount(status);
		buffer.writeCount(fileCount);
		buffer.writeLong(totalSize);
		buffer.writeCount(blockSize);
		// No block entries are sent
		buffer.writeCount(0);
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CommContentSyncMsg");
		sb.append("{ status=").append(status == STATUS_START ? "start" : "end");
		sb.append(", fileCount=").append(fileCount);
		sb.append(", totalSize=").append(totalSize);
		sb.append(", blockSize=").append(blockSize);
		sb.append('}');
		return sb.toString();
	}
}
