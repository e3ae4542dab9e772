/*
 * Reports the MX framework version under MXVersion. It reads a request XML from the
 * zebra_mxmf_status.xml asset, sends it to the MX service through processXML and parses the reply.
 * Failures are logged and the key is omitted, so a device without the service still produces a
 * snapshot.
 */
package device.snapshot;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.mxservice.ZebraMxFrameworkClientException;
import app.util2.KeyValueStore;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;
import device.control.ResetException;

public class ZebraMxVersionSnapshotItem extends SnapshotItem {
	private static final Logger LOG = LoggerFactory.getLogger(ZebraMxVersionSnapshotItem.class);
	private static final String STATUS_FILE_NAME = "zebra_mxmf_status.xml";

	private final ZebraMxFrameworkClient mxService;
	private final ZebraXmlParser mxStatusReader;
	public static final String NAME = "MXVersion";

	@Inject
	public ZebraMxVersionSnapshotItem(ZebraMxFrameworkClient mxService, ZebraXmlParser mxStatusReader) {
		this.mxService = mxService;
		this.mxStatusReader = mxStatusReader;
	}

	/**
	 * Client and reset failures are both rethrown as one ResetException with the original as
	 * cause, so add handles a single exception type.
	 */
	private String readMxVersion() throws ResetException {
		try {
			String statusXml = mxStatusReader.readAsset(STATUS_FILE_NAME);
			String mxResponse = mxService.processXML(statusXml);
			return ZebraXmlParser.parseResponse(mxResponse);
		} catch (ZebraMxFrameworkClientException | ResetException e) {
			throw new ResetException(" MX service not available ", e);
		}
	}

	@Override
	public void add(KeyValueStore items) throws SnapshotException {
		try {
			items.putString(NAME, readMxVersion());
		} catch (ResetException ex) {
			LOG.error("Failed to add item ", ex);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
