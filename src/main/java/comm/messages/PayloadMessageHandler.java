package comm.messages;

import com.google.inject.Inject;

import afw.cope.CopeAgent;
import app.serial.SerialBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayloadMessageHandler extends CommMessageSender {
    private static final Logger LOG = LoggerFactory.getLogger(PayloadMessageHandler.class);

    private final CopeAgent processor;

    @Inject
    public PayloadMessageHandler(final CopeAgent processor) {
        this.processor = processor;
    }

    @Override
    public boolean process(final SerialBuffer buffer) {
        final byte[] data = buffer.getData();
        LOG.debug("DO <== PO  (size: {})", data.length);
        return processor.installSignedPackage(data);
    }
}
