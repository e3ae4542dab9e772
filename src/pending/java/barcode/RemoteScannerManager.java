/*
 * Implements ScannerManager over two back ends, chosen once at pre-startup. onPreStartup loads two
 * sounds, connects, and waits up to 150 ms for ScannerConnectCallback to set m_scannerReady from
 * the text of a command reply. When the scanner is ready, setListener and stop drive a
 * Code128Symbology reader whose events arrive through handleBarcodeEvent, with the wedge off while
 * it runs. Otherwise a per-thread DecodeSession is built and driven by startDecode and
 * cancelDecode, and its results arrive as messages on RemoteHandler. Text from either path goes to
 * the last listener set.
 */
package barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.honeywell.decodemanager.SymbologyConfigs;
import com.honeywell.decodemanager.barcode.DecodeResult;

import java.math.BigInteger;

import net.quaritor.mobicontrol.core.R;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import barcode.settings.AztecSettingsGroup;
import barcode.settings.CodablockSymbology;
import barcode.settings.Code128Settings;
import barcode.settings.Code128Symbology;
import barcode.settings.Code39Symbology;
import barcode.settings.Code93Symbology;
import barcode.settings.CodabarSymbology;
import barcode.settings.ScannerException;
import barcode.settings.SettingsCodec;

import decoder.DecodeSession;

import scannerio.ScannerConnection;

import sound.SoundPlayer;

/**
 * Scanner manager for Honeywell and Intermec devices.
 */
@Singleton
@Subscriber
public class RemoteScannerManager implements ScannerManager, Code93Symbology {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteScannerManager.class);

    private static final String REMOTE_TAG = "Remote";

    /**
     * Created in onPreStartup only when the scanner is not ready. It gives each thread its own
     * DecodeSession bound to m_remoteHandler, so setListener, stop and release act on the session
     * of whichever thread calls them.
     */
    private ThreadLocal<DecodeSession> m_sessionHolder;
    private final Handler m_remoteHandler;

    private BarcodeHandler m_barcodeListener;

    private boolean m_readerActive;
    /**
     * Set only by ScannerConnectCallback.onConnect; it chooses between the reader path and the
     * DecodeSession path in setListener and stop.
     */
    private boolean m_scannerReady;
    private boolean m_scannerConnected;

    private IntermecWedgeWrapper m_wedgeWrapper;
    /**
     * Wedge setting saved by checkVirtualWedge at startup and written back by stopBarcodeReader
     * after startBarcodeReader turned the wedge off.
     */
    private boolean m_virtualWedgeEnabled;

    private ScannerConnection m_scannerConnection;
    /**
     * Both handlers are bound to the main looper, so their handleMessage code runs on the main
     * thread whichever thread posts to them.
     */
    private final Handler m_wedgeHandler = new WedgeHandler(Looper.getMainLooper());
    private final Context m_context;
    private Code128Symbology m_barcodeReader;
    private final SoundPlayer m_eventSink;

    @Inject
    public RemoteScannerManager(
            final Context context,
            final IntermecWedgeWrapper wedgeWrapper,
            final SoundPlayer eventSink) {
        m_remoteHandler = new RemoteHandler(Looper.getMainLooper());

        m_context = context;
        m_wedgeWrapper = wedgeWrapper;
        m_eventSink = eventSink;
    }

    /**
     * Blocks the caller for at most WAIT_TIME_INTERMEC_CONNECT (150 ms) after starting the
     * connect, then returns whatever readiness the callback has set by then.
     */
    private boolean connectAndAwaitReady() {
        connectToScanner();
        awaitScanner();
        return m_scannerReady;
    }

    private void connectToScanner() {
        LOGGER.debug("about to connect to scanner");
        CodabarSymbology.connect(m_context, new ScannerConnectCallback());
    }

    private void startBarcodeReader() {
        // The early return keeps a second call from adding this object as listener to another
        // reader. If any step below throws, the flag stays false and the next call tries again.
        if (m_readerActive) {
            return;
        }
        try {
            // The wedge is turned off before the reader is created; stopBarcodeReader later
            // restores the value that checkVirtualWedge saved.
            m_wedgeWrapper.setWedgeEnabled(false);

            m_barcodeReader = new Code128Symbology();
            m_barcodeReader.addBarcodeListener(this);
            m_readerActive = true;
        } catch (AztecSettingsGroup e) {
            LOGGER.error("BarcodeReaderException ErrorCode:{} , {}", e.getErrorCode(), e);
        } catch (ScannerException e) {
            LOGGER.error("SymbologyException error: ", e);
        } catch (Code128Settings e) {
            LOGGER.error("SymbologyOptionsException error:", e);
        } catch (CodablockSymbology e) {
            LOGGER.error("VirtualWedge err", e);
        }
    }

    private void handleDecodeMessage(final Message msg) {
        DecodeResult decodeResult = (DecodeResult) msg.obj;

        // Calls play(1, 1), from INDEX and SPEED, before delivering, whether or not a listener is
        // set.
        m_eventSink.play(ScannerParam.INDEX.getId(), ScannerParam.SPEED.getId());

        BarcodeHandler localListener = m_barcodeListener;
        if (localListener != null) {
            localListener.handle(decodeResult.a);
        }
    }

    private void checkVirtualWedge() {
        try {
            m_virtualWedgeEnabled = m_wedgeWrapper.isWedgeEnabled();
        } catch (CodablockSymbology codablockSymbology) {
            LOGGER.error("VirtualWedge", codablockSymbology);
        }
    }

    private void stopBarcodeReader() {
        LOGGER.debug("Stopping BCR scanner for Intermec: {}", m_readerActive);
        try {
            // Restores the saved wedge setting even when the reader was never started, so stop
            // returns the wedge to its startup value.
            m_wedgeWrapper.setWedgeEnabled(m_virtualWedgeEnabled);
        } catch (CodablockSymbology codablockSymbology) {
            LOGGER.error("VirtualWedge", codablockSymbology);
        }

        if (m_readerActive) {
            m_readerActive = false;

            try {
                m_barcodeReader.removeBarcodeListener(this);
            } catch (AztecSettingsGroup barcodeReaderException) {
                LOGGER.debug("error removing barcode read listener", barcodeReaderException);
            }

            m_barcodeReader.close();
        }
    }

    private void awaitScanner() {
        // Polls every CHECK_SCANNER_DELAY (1 ms) until the scanner is ready or 150 ms pass. An
        // interrupt is logged and polling goes on, so it does not cut the wait short.
        final long timeout = ScannerParam.WAIT_TIME_INTERMEC_CONNECT.getId();
        final long start = System.currentTimeMillis();

        while ((System.currentTimeMillis() - start) < timeout && !m_scannerReady) {
            try {
                Thread.sleep(ScannerParam.CHECK_SCANNER_DELAY.getId());
            } catch (InterruptedException e) {
                LOGGER.debug("Interrupted", e);
            }
        }
    }

    @Override
    public void release() {
        try {
            // ThreadLocal.get creates a session through initialValue if this thread has none.
            // remove then drops it, so the next get on this thread builds a fresh one.
            m_sessionHolder.get().release();
            m_sessionHolder.remove();
        } catch (Throwable e) {
            LOGGER.error("Error: ", e);
        }
    }

    @Override
    public void reset() {/**nothing*/}

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void handleBarcodeEvent(final Code39Symbology barcodeEvent) {
        if (barcodeEvent == null) {
            LOGGER.error("barcode read event cannot be null !?");
            return;
        }

        String barcodeData = barcodeEvent.getBarcodeData();
        LOGGER.debug("data:{} ", barcodeData);
        BarcodeHandler localListener = m_barcodeListener;
        if (localListener != null) {
            localListener.handle(barcodeData);
        }
    }

    @Override
    public void setListener(final BarcodeHandler barcodeListener) {
        m_barcodeListener = barcodeListener;
        // Setting a listener also starts scanning. A ready scanner uses the reader path; otherwise
        // a decode with TIMEOUT (5000) starts on the calling thread's session.
        if (m_scannerReady) {
            startBarcodeReader();
        } else {
            try {
                m_sessionHolder.get().startDecode(ScannerParam.TIMEOUT.getId());
            } catch (RemoteException e) {
                LOGGER.error(REMOTE_TAG, e);
            }
        }
    }

    @Override
    public boolean isActive() {
        // True if either back end is up: the wedge connection reported connected on message 17, or
        // the version check passed.
        return m_scannerConnected || m_scannerReady;
    }

    @Override
    public void start() {
        connectToScanner();
        startBarcodeReader();
    }

    @Override
    public void stop() {
        // Mirrors setListener: it stops the reader path when ready, and otherwise cancels the
        // decode on the calling thread's session.
        if (m_scannerReady) {
            stopBarcodeReader();
        } else {
            try {
                m_sessionHolder.get().cancelDecode();
            } catch (RemoteException e) {
                LOGGER.error(REMOTE_TAG, e);
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.pre_shutdown"))
    public void onPreShutdown() {
        m_eventSink.unload(ScannerParam.FIRST_INDEX.getId());
        m_eventSink.unload(ScannerParam.SECOND_INDEX.getId());
    }

    private class ScannerConnectCallback implements CodabarSymbology.ConnectionCallback {
        @Override
        public void onConnect() {
            try {
                byte statusRead = ScannerParam.STATUS_READ.getIdByte();
                byte gid = ScannerParam.GID.getIdByte();
                byte fid = ScannerParam.FID.getIdByte();

                byte[] bytes = SettingsCodec.sendCommand("Internal", new byte[]{statusRead, gid, fid});

                ScannerParam reply = ScannerParam.REPLY_VALUE;

                // Reply layout read here: the two bytes at offset 3 hold a big-endian signed
                // length, and the text starts at offset 5. For example, bytes[3]=0x00 and
                // bytes[4]=0x0C give length 12, so bytes 5 through 16 become the string.
                byte[] dst = new byte[reply.getId()];
                System.arraycopy(bytes, ScannerParam.SRC_INDEX.getId(), dst, 0, reply.getId());

                int length = new BigInteger(dst).intValue();
                byte[] buffer = new byte[length];
                System.arraycopy(bytes, ScannerParam.READ_REPLY_VALUE.getId(), buffer, 0, length);

                // Decodes with the platform default charset. m_scannerReady becomes true only if
                // the text contains either marker, and a thrown exception leaves it unchanged.
                String s = new String(buffer);
                LOGGER.debug("version:{} ", s);
                m_scannerReady = s.contains("EA30") || s.contains("EA31");
            } catch (RemoteException e) {
                LOGGER.error(REMOTE_TAG, e);
            } catch (JSONException e) {
                LOGGER.error("JSON", e);
            }
        }

        @Override
        public void onDisconnect() {
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.pre_startup"))
    public void onPreStartup() {
        m_eventSink.load(ScannerParam.FIRST_INDEX.getId(), R.raw.beep);
        m_eventSink.load(ScannerParam.SECOND_INDEX.getId(), R.raw.buzz);

        // The sounds are loaded before connecting, so they are in place even on the ready path,
        // which returns right after the wedge check.
        connectAndAwaitReady();
        checkVirtualWedge();
        if (m_scannerReady) {
            return;
        }

        // Runs only when the version check failed or timed out. It sets up the DecodeSession path
        // and the wedge ScannerConnection.
        m_sessionHolder = new ThreadLocal<DecodeSession>() {
            @Override
            protected DecodeSession initialValue() {
                return new DecodeSession(m_context, m_remoteHandler);
            }
        };

        try {
            // A failure is logged and the field stays null, which WedgeHandler checks before use.
            m_scannerConnection = new ScannerConnection(m_context, m_wedgeHandler);
        } catch (Throwable e) {
            LOGGER.error("Error", e);
        }
    }

    private final class WedgeHandler extends Handler {

        public WedgeHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // m_scannerConnected is reset to false first, so a missing connection reads as
                // disconnected. Otherwise it records whether getState() returned 1, then closes
                // and clears the connection.
                case 17:
                    m_scannerConnected = false;

                    if (m_scannerConnection != null) {
                        m_scannerConnected = (m_scannerConnection.getState() == 1);

                        try {
                            m_scannerConnection.close();
                            m_scannerConnection = null;
                        } catch (Throwable e) {
                            LOGGER.error("IOException: ", e);
                        }
                    }
                    break;

                default:
                    LOGGER.error("message:{} did not handled", msg);
            }
        }
    }

    private class RemoteHandler extends Handler {

        public RemoteHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Message 4096 carries a DecodeResult in obj and goes to handleDecodeMessage; 4097
                // is consumed without action.
                case 4096:
                    handleDecodeMessage(msg);
                    break;

                case 4097:
                    break;

                // Message 4098 pushes freshly built symbology configs to the session of the thread
                // running this handler, which is the main thread.
                case 4098:
                    try {
                        SymbologyConfigs configs = SymbologyConfigFactory.createConfigs();
                        m_sessionHolder.get().setSymbologyConfigs(configs);
                    } catch (RemoteException e) {
                        LOGGER.error(REMOTE_TAG, e);
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
}
