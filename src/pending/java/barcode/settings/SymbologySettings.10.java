/*
 * Exposes barcode symbology settings as typed getters and setters over a settings string held by
 * each nested settings object. Every accessor passes that string, the group byte 72 and a
 * per-option parameter byte to SettingsCodec, which does the actual reading or writing. Setters
 * for int and string options first hand the value and its allowed bounds to
 * SettingsCodec.checkRange or checkLength, and only then call the matching write helper. Any
 * RemoteException from the codec is rethrown as a ScannerException with code -10, and any
 * JSONException with code -11, each with a message that names the failing accessor.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Holds one settings object per symbology, so callers reach an option through a field, for example
 * settings.standard2Of5.getLength1().
 */
public class SymbologySettings {
    /**
     * Each field is final, so the object exposed for a symbology cannot be replaced once this
     * instance is built.
     */
    public final Gs1DataBarOmniDirectionalSettings gs1DataBarOmniDirectional;
    public final Gs1DataBarExpandedSettings gs1DataBarExpanded;
    public final QrCodeSettings qrCode;
    public final CodablockFSettings codablockF;
    public final DatamatrixSettings datamatrix;
    public final Standard2Of5Settings standard2Of5;
    public final CodabarSettings codabar;
    public final Interleaved2Of5Settings interleaved2Of5;
    public final Matrix2Of5Settings matrix2Of5;
    public final PlesseySettings plessey;
    public final MaxicodeSettings maxicode;
    public final Pdf417Settings pdf417;
    public final MsiSettings msi;
    public final Code39Settings code39;
    public final Code93Settings code93;
    public final CodablockASettings codablockA;
    public final Code128Settings code128;
    public final MicroPdf417Settings microPdf417;
    public final Code11Settings code11;

    /**
     * Inner, non-static class, so an instance can only be created in the context of an enclosing
     * SymbologySettings; its package-private constructor keeps creation inside barcode.settings.
     */
    public class Standard2Of5Settings {
        /**
         * Passed unchanged as the first argument of every codec call, and assigned only in the
         * constructor, so all accessors of one instance work on the same data.
         */
        private String barcodeData;

        /**
         * Stores the string as given, with no null or format check here.
         */
        Standard2Of5Settings(String barcodeData) {
            this.barcodeData = barcodeData;
        }

        /**
         * Reads parameter 64, the value of ParamCode.ENABLE, in group 72 as a boolean, returning
         * whatever SettingsCodec.readBoolean yields.
         */
        public boolean isEnabled() {
            try {
                return SettingsCodec.readBoolean(this.barcodeData, (byte)72, (byte)64);
            } catch (RemoteException e) {
                // A remote-call failure maps to -10 and a JSON failure to -11, and every accessor
                // in this class uses that same pair, so callers can tell the two causes apart by
                // code alone.
                throw new ScannerException(-10, "Failed on Standard2Of5.isEnabled: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Writes to parameter 64, the same slot isEnabled reads; unlike the int setters, no range
         * check is made, since a boolean has only two values.
         */
        public void setEnabled(boolean enable) {
            try {
                SettingsCodec.writeBoolean(this.barcodeData, (byte)72, (byte)64, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setEnable: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setEnable: " + e.getMessage());
            }
        }

        /**
         * The code mark uses its own codec pair, readCodeMark and writeCodeMark, on parameter 72,
         * rather than the plain string helpers used for the user-defined symbology id.
         */
        public String getCodeMark() {
            try {
                return SettingsCodec.readCodeMark(this.barcodeData, (byte)72, (byte)72);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getCodeMark: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * No length or content check is made before this write, unlike setUserDefinedSymbologyId.
         */
        public void setCodeMark(String codeMark) {
            try {
                SettingsCodec.writeCodeMark(this.barcodeData, (byte)72, (byte)72, codeMark);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setCodeMark: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Returns the raw int. Values written through setVerifyCheckDigit are limited to 0 or 1,
         * the two TwoStateOption constants.
         */
        public int getVerifyCheckDigit() {
            try {
                return SettingsCodec.readInt(this.barcodeData, (byte)72, (byte)76);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getVerifyCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getVerifyCheckDigit: " + e.getMessage());
            }
        }

        public void setVerifyCheckDigit(int verifyCheckDigit) {
            try {
                // Bounds 0 and 1 are handed to checkRange before the write. For example, 1 lies
                // within them, while 2 lies outside.
                SettingsCodec.checkRange(verifyCheckDigit, 0, 1, "Standard2Of5.VerifyCheckDigit");
                SettingsCodec.writeInt(this.barcodeData, (byte)72, (byte)76, verifyCheckDigit);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setVerifyCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setVerifyCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Length1, Length2 and Length3 sit at the consecutive parameters 80, 81 and 82, and each
         * setter gives the same 0 to 255 bounds.
         */
        public int getLength1() {
            try {
                return SettingsCodec.readInt(this.barcodeData, (byte)72, (byte)80);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getLength1: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getLength1: " + e.getMessage());
            }
        }

        public void setLength1(int length1) {
            try {
                // 255 is the upper bound, so 256 falls outside the range given to checkRange, as
                // does any negative length.
                SettingsCodec.checkRange(length1, 0, 255, "Standard2Of5.Length1");
                SettingsCodec.writeInt(this.barcodeData, (byte)72, (byte)80, length1);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setLength1: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setLength1: " + e.getMessage());
            }
        }

        /**
         * Second of the three length slots, parameter 81.
         */
        public int getLength2() {
            try {
                return SettingsCodec.readInt(this.barcodeData, (byte)72, (byte)81);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getLength2: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getLength2: " + e.getMessage());
            }
        }

        public void setLength2(int length2) {
            try {
                // Same 0 to 255 bounds as Length1, checked before writing to parameter 81.
                SettingsCodec.checkRange(length2, 0, 255, "Standard2Of5.Length2");
                SettingsCodec.writeInt(this.barcodeData, (byte)72, (byte)81, length2);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setLength2: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setLength2: " + e.getMessage());
            }
        }

        /**
         * Third length slot, parameter 82.
         */
        public int getLength3() {
            try {
                return SettingsCodec.readInt(this.barcodeData, (byte)72, (byte)82);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getLength3: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getLength3: " + e.getMessage());
            }
        }

        public void setLength3(int length3) {
            try {
                // Same 0 to 255 bounds, checked before writing to parameter 82.
                SettingsCodec.checkRange(length3, 0, 255, "Standard2Of5.Length3");
                SettingsCodec.writeInt(this.barcodeData, (byte)72, (byte)82, length3);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setLength3: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setLength3: " + e.getMessage());
            }
        }

        /**
         * Parameter 83 holds a three-value mode whose accepted values on write match
         * ThreeStateOption.
         */
        public int getLengthMode() {
            try {
                return SettingsCodec.readInt(this.barcodeData, (byte)72, (byte)83);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getLengthMode: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getLengthMode: " + e.getMessage());
            }
        }

        public void setLengthMode(int lengthMode) {
            try {
                // Bounds 0 and 2 allow exactly ZERO, ONE and TWO of ThreeStateOption. A value of 3
                // is outside them.
                SettingsCodec.checkRange(lengthMode, 0, 2, "Standard2Of5.LengthMode");
                SettingsCodec.writeInt(this.barcodeData, (byte)72, (byte)83, lengthMode);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setLengthMode: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setLengthMode: " + e.getMessage());
            }
        }

        /**
         * Boolean option on parameter 84; reading and writing both use the boolean codec helpers.
         */
        public boolean isTransmitCheckDigit() {
            try {
                return SettingsCodec.readBoolean(this.barcodeData, (byte)72, (byte)84);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.isTransmitCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.isTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * As with setEnabled, a boolean needs no range check before writing.
         */
        public void setTransmitCheckDigit(boolean transmitCheckDigit) {
            try {
                SettingsCodec.writeBoolean(this.barcodeData, (byte)72, (byte)84, transmitCheckDigit);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setTransmitCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Format is a two-value int option on parameter 88, sharing the 0 to 1 range used by
         * VerifyCheckDigit.
         */
        public int getFormat() {
            try {
                return SettingsCodec.readInt(this.barcodeData, (byte)72, (byte)88);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getFormat: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getFormat: " + e.getMessage());
            }
        }

        public void setFormat(int format) {
            try {
                // Bounds 0 and 1 go to checkRange ahead of the write, the same pair as
                // setVerifyCheckDigit.
                SettingsCodec.checkRange(format, 0, 1, "Standard2Of5.Format");
                SettingsCodec.writeInt(this.barcodeData, (byte)72, (byte)88, format);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setFormat: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setFormat: " + e.getMessage());
            }
        }

        public String getUserDefinedSymbologyId() {
            try {
                // The parameter is written as a negative number because Java bytes are signed. It
                // equals ParamCode.USER_DEFINED_SYMBOLOGY_ID.
                return SettingsCodec.readString(this.barcodeData, (byte)72, (byte)-64);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.getUserDefinedSymbologyId: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        public void setUserDefinedSymbologyId(String udsId) {
            try {
                // checkLength receives bounds 0 and 4. For example, "AB" at two characters and the
                // empty string at zero are within them, while "ABCDE" at five characters is
                // outside.
                SettingsCodec.checkLength(udsId, 0, 4, "Standard2Of5.UserDefinedSymbologyId");
                SettingsCodec.writeString(this.barcodeData, (byte)72, (byte)-64, udsId);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Standard2Of5.setUserDefinedSymbologyId: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Standard2Of5.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Named values for the two-value int options VerifyCheckDigit and Format, whose setters
         * accept 0 and 1.
         */
        public class TwoStateOption {
            public static final int ZERO = 0;
            public static final int ONE = 1;
        }

        /**
         * Named values for LengthMode, whose setter accepts 0 to 2.
         */
        public class ThreeStateOption {
            public static final int ZERO = 0;
            public static final int ONE = 1;
            public static final int TWO = 2;
        }

        /**
         * OFF and ON are ints, while isEnabled and setEnabled use boolean, so these constants
         * cannot be passed to them directly.
         */
        public class EnableOption {
            public static final int OFF = 0;
            public static final int ON = 1;
        }

        /**
         * Parameter bytes for each option. The accessors above write the same values as literals,
         * so changing a code here does not change them, and both places must be edited together.
         */
        private class ParamCode {
            public static final byte ENABLE = 64;
            public static final byte CODE_MARK = 72;
            public static final byte VERIFY_CHECK_DIGIT = 76;
            public static final byte LENGTH_1 = 80;
            public static final byte LENGTH_2 = 81;
            public static final byte LENGTH_3 = 82;
            public static final byte LENGTH_MODE = 83;
            public static final byte TRANSMIT_CHECK_DIGIT = 84;
            public static final byte FORMAT = 88;
            public static final byte USER_DEFINED_SYMBOLOGY_ID = -64;
        }
    }
}
