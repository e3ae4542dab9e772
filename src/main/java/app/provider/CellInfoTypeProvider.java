/*
 * Labels a CellInfo with a lowercase radio type string for the CellInfoProvider base. It tests the
 * GSM, CDMA, WCDMA and LTE subclasses in turn and returns "unknown" for any other subclass.
 */
package app.provider;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

import com.google.inject.Inject;

public class CellInfoTypeProvider extends CellInfoProvider {

    @Inject
    public CellInfoTypeProvider(Context context) {
        super(context);
    }

    @Override
    protected String typeOf(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoGsm) {
            return "gsm";
        }
        if (cellInfo instanceof CellInfoCdma) {
            return "cdma";
        }
        if (cellInfo instanceof CellInfoWcdma) {
            return "wcdma";
        }
        if (cellInfo instanceof CellInfoLte) {
            return "lte";
        }
        // Null also lands here, because instanceof is false for null.
        return "unknown";
    }
}
