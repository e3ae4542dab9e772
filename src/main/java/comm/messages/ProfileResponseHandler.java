package comm.messages;

import com.google.inject.Inject;

import afw.cope.CopeService;
import app.serial.SerialBuffer;

import java.io.IOException;

public final class ProfileResponseHandler extends BaseDataHandler {

	private final CopeService profileService;

	@Inject
	public ProfileResponseHandler(final CopeService profileService,
								  final CommMessageSender commMessageSender) {
		super(commMessageSender);
		this.profileService = profileService;
	}

	@Override
	public void handle(final BinaryMessage binaryMessage) throws IOException {
		final SerialBuffer buffer = new SerialBuffer();
		if (binaryMessage.store(buffer)) {
			try {
				profileService.installPackage(buffer.getData());
			} catch (CommException e) {
				throw new IOException(e);
			}
		}
	}
}
