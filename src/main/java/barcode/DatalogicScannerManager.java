/*
 * Adapts the Datalogic decode library to ScannerManager. start registers this object as read
 * listener and turns on six symbologies, and each decoded result's text goes to the current
 * BarcodeHandler. stop removes the listener and turns those symbologies off again. A
 * compare-and-set on the started flag makes a repeated start or stop a no-op until the opposite
 * call comes. The symbology set is static, so its per-symbology enabled markers are shared by
 * every instance of this class.
 */
package barcode;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.Symbology;
import com.datalogic.device.info.BarcodeScannerType;
import com.datalogic.device.info.SYSTEM;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DatalogicScannerManager implements ScannerManager, ReadListener {

    /**
     * Guards start and stop so that the listener registration and the symbology changes happen at
     * most once per transition.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final BarcodeManager barcodeManager;
    private BarcodeHandler listener;

    /**
     * Records which of the six symbologies this class switched on itself, so that stop turns off
     * only those.
     */
    private static final Set<SymbologyState> symbologies = new HashSet<>();

    static {
        symbologies.add(new SymbologyState(Symbology.AZTEC));
        symbologies.add(new SymbologyState(Symbology.CODE39));
        symbologies.add(new SymbologyState(Symbology.CODE128));
        symbologies.add(new SymbologyState(Symbology.QRCODE));
        symbologies.add(new SymbologyState(Symbology.PDF417));
        symbologies.add(new SymbologyState(Symbology.MICROPDF417));
    }

    @Inject
    public DatalogicScannerManager() {
        barcodeManager = new BarcodeManager();
    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void setListener(BarcodeHandler barcodeListener) {
        this.listener = barcodeListener;
    }

    @Override
    public boolean isActive() {
        // Reports whether the device has a built-in scanner type, not whether start has run; any
        // type other than NONE counts as active.
        return BarcodeScannerType.NONE != SYSTEM.BARCODE_SCANNER_TYPE;
    }

    @Override
    public void onRead(DecodeResult decodeResult) {
        // The listener is read once so that a concurrent setListener(null) can't clear it between
        // the check and the call.
        BarcodeHandler localListener = listener;
        if (localListener != null) {
            localListener.handle(decodeResult.getText());
        }
    }

    private void disableSymbologies() {
        for (SymbologyState state : symbologies) {
            Symbology symbology = state.getSymbology();
            // A symbology that was already on before start keeps its marker false, so it is left
            // enabled here.
            if (barcodeManager.isSymbologyEnabled(symbology)) {
                if (state.isEnabled()) {
                    barcodeManager.enableSymbology(symbology, false);
                    state.setEnabled(false);
                }
            }
        }
    }

    private void enableSymbologies() {
        for (SymbologyState state : symbologies) {
            Symbology symbology = state.getSymbology();
            if (!barcodeManager.isSymbologyEnabled(symbology)) {
                barcodeManager.enableSymbology(symbology, true);
                state.setEnabled(true);
            }
        }
    }

    @Override
    public void start() {
        if (this.started.compareAndSet(false, true)) {
            barcodeManager.addReadListener(this);
            enableSymbologies();
        }
    }

    @Override
    public void stop() {
        if (this.started.compareAndSet(true, false)) {
            barcodeManager.removeReadListener(this);
            disableSymbologies();
        }
    }
}
