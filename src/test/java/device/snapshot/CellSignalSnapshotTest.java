package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.util2.KeyValueStore;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The cell signal in the device snapshot (Android 12 and later: the signal strength module's
 * TelephonyCallback reading): with no SIM ready the snapshot says no signal (CellSignal 0, AsuLevel 99);
 * with a SIM ready on LTE at -90 dBm RSRP (3 bars of 4) it says 75 per cent and ASU 50 (RSRP + 140); when no
 * reading comes, the bars are the registered cell's level.
 * Android reports the signal to a callback as it registers, Robolectric only when the signal is set: the
 * test's radio sets it again every few milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class CellSignalSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSnapshotCarriesTheCellSignal() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager)
                agent.application().getSystemService(Context.TELEPHONY_SERVICE));
        SignalStrength lte = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-60, -90, -10, 100, 10, 1), new CellSignalStrengthNr());
        telephony.setSignalStrength(lte);

        KeyValueStore items = snapshot.getItems();
        assertEquals(0, items.getInt("CellSignal", -1));
        assertEquals(99, items.getInt("AsuLevel", -1));

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        AtomicBoolean on = new AtomicBoolean(true);
        Thread radio = new Thread(() -> {
            while (on.get()) {
                try {
                    telephony.setSignalStrength(lte);
                    Thread.sleep(5);
                } catch (InterruptedException | RuntimeException e) {
                    // a callback registered or gone while the signal went out: the next round reaches it
                }
            }
        });
        radio.start();
        try {
            items = snapshot.getItems();
        } finally {
            on.set(false);
            radio.join();
        }
        assertEquals(75, items.getInt("CellSignal", -1));
        assertEquals(50, items.getInt("AsuLevel", -1));

        // no reading comes within a second: the bars are the registered cell's level (-100 dBm: 2 of 4)
        telephony.setAllCellInfo(Arrays.<CellInfo>asList(
                CellInfoLteBuilder.newBuilder().setRegistered(false)
                        .setCellSignalStrength(new CellSignalStrengthLte(-60, -80, -10, 100, 10, 1)).build(),
                CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellSignalStrength(new CellSignalStrengthLte(-60, -100, -10, 100, 10, 1)).build()));
        assertEquals(50, snapshot.getItems().getInt("CellSignal", -1));
    }
}
