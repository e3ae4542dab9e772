/*
 * Gives get and set access to a barcode scanner's per-symbology settings, with one inner settings
 * class per symbology and one method per parameter. Each method makes a single SettingsCodec call,
 * passing the object's handle string, a group byte and a one-byte parameter code. Getters return
 * the codec's result unchanged. The integer and text setters first call a range check and write
 * only after it returns. Code 11 uses group 74, while Codablock A and Codablock F both use group
 * 77. Each RemoteException is rethrown as a ScannerException with code -10 and each JSONException
 * with code -11.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * The settings classes below are inner (non-static) classes, so every instance is tied to an
 * enclosing SymbologySettings object. Apart from their handle, they hold no setting values.
 */
public class SymbologySettings {

    /**
     * The symbology fields are public and final, so callers can keep these references. Because no
     * values are stored in the settings objects, every read or write made through them goes to the
     * codec at the time of the call.
     */
    public final CodabarSettings codabar;

    public final CodablockASettings codablockA;

    public final CodablockFSettings codablockF;

    public final Code11Settings code11;

    public final Code128Settings code128;

    public final Standard2Of5Settings standard2Of5;

    public final Code39Settings code39;

    public final Code93Settings code93;

    public final DatamatrixSettings datamatrix;

    public final Interleaved2Of5Settings interleaved2Of5;

    public final Matrix2Of5Settings matrix2Of5;

    public final MaxicodeSettings maxicode;

    public final MicroPdf417Settings microPdf417;

    public final MsiSettings msi;

    public final Pdf417Settings pdf417;

    public final PlesseySettings plessey;

    public final QrCodeSettings qrCode;


    /**
     * Every Code 11 accessor passes group 74 together with one of the Code11ParameterCodes. The
     * three length parameters and the length mode are written independently. Nothing here writes
     * them together or orders those writes.
     */
    public class Code11Settings {

        /**
         * These values, 1 and 2, are the bounds that setVerifyCheckDigit passes to checkRange. A
         * value such as 0 falls outside that range and is never written.
         */
        public class VerifyCheckDigitValues {
            public static final int VERIFY_CHECK_DIGIT_ONE = 1;
            public static final int VERIFY_CHECK_DIGIT_TWO = 2;
        }

        /**
         * These constants span 0 to 2, the same bounds that setLengthMode checks. A new mode would
         * also need a wider bound in that checkRange call.
         */
        public class LengthModes {
            public static final int MODE_ZERO = 0;
            public static final int MODE_ONE = 1;
            public static final int MODE_TWO = 2;
        }

        /**
         * The handle is passed unchanged to every codec call made by this class. It is assigned
         * only in the constructor.
         */
        private String handle;

        /**
         * The constructor is package-private, so only code in barcode.settings can build this
         * object. The handle is stored as given, without any check.
         */
        Code11Settings(String handle) {
            this.handle = handle;
        }

        /**
         * These are the parameter codes within group 74. A getter and its matching setter must use
         * the same code, or a written value would not be read back by its getter.
         */
        private class Code11ParameterCodes {
            public static final byte ENABLE = 0x40;                // @
            public static final byte CODE_MARK = 0x48;             // H
            public static final byte VERIFY_CHECK_DIGIT = 0x4C;    // L
            public static final byte LENGTH_1 = 0x50;              // P
            public static final byte LENGTH_2 = 0x51;              // Q
            public static final byte LENGTH_3 = 0x52;              // R
            public static final byte LENGTH_MODE = 0x53;           // S
            public static final byte TRANSMIT_CHECK_DIGIT = 0x54;  // T
            /**
             * The cast is needed because 0xC0 is 192, which is above byte's maximum of 127. As a
             * byte it holds -64. Every other code in this class is below 0x80 and fits without a
             * cast.
             */
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
        }

        /**
         * @return the code mark
         */
        public String getCodeMark() {
            try {
                // The code mark goes through readString and writeString, not the readText and
                // writeText pair used for the symbology id.
                String output = SettingsCodec.readString(handle, (byte) 74, Code11ParameterCodes.CODE_MARK);
                return output;
            } catch (RemoteException remoteError) {
                // Only the cause's message text is carried into the new exception, not the
                // RemoteException object itself. The -10 code marks a remote failure.
                throw new ScannerException(-10, "Failed on Code11.getCodeMark: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                // A JSONException from the codec becomes code -11, so callers can tell it apart
                // from the remote failure above.
                throw new ScannerException(-11, "Failed on Code11.getCodeMark: " + jsonError.getMessage());
            }
        }

        /**
         * @return integer (0-255) optional length of barcode
         */
        public int getLength1() {
            try {
                // The getter does not check the 0-255 range given in the javadoc. Within this
                // class, that range is applied only when setLength1 writes a value.
                int output = SettingsCodec.readInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_1);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.getLength1: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.getLength1: " + jsonError.getMessage());
            }
        }

        /**
         * @return integer (0-255) optional length of barcode
         */
        public int getLength2() {
            try {
                // This reads the same way as getLength1 but uses LENGTH_2 (0x51). The three
                // lengths occupy the consecutive codes 0x50, 0x51 and 0x52.
                int output = SettingsCodec.readInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_2);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.getLength2: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.getLength2: " + jsonError.getMessage());
            }
        }

        /**
         * @return integer (0-255) optional length of barcode
         */
        public int getLength3() {
            try {
                // This reads LENGTH_3 (0x52), the last of the three length slots. Like the other
                // length getters, it does no range check.
                int output = SettingsCodec.readInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_3);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.getLength3: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.getLength3: " + jsonError.getMessage());
            }
        }

        /**
         * @return One of the following:
         *      MODE_ZERO
         *      MODE_ONE
         *      MODE_TWO
         */
        public int getLengthMode() {
            try {
                // The raw integer is returned without mapping. Callers compare it against the
                // LengthModes constants, 0 to 2.
                int output = SettingsCodec.readInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_MODE);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.getLengthMode: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.getLengthMode: " + jsonError.getMessage());
            }
        }

        /**
         * @return optional user defined symbology id
         */
        public String getUserDefinedSymbologyId() {
            try {
                // This uses readText so that it stays paired with the writeText call in
                // setUserDefinedSymbologyId. Both use the same parameter code, 0xC0.
                String output = SettingsCodec.readText(handle, (byte) 74, Code11ParameterCodes.USER_DEFINED_SYMBOLOGY_ID);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.getUserDefinedSymbologyId: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.getUserDefinedSymbologyId: " + jsonError.getMessage());
            }
        }

        /**
         * @return One of the following:
         *      VERIFY_CHECK_DIGIT_ONE
         *      VERIFY_CHECK_DIGIT_TWO
         */
        public int getVerifyCheckDigit() {
            try {
                // The result is expected to match VerifyCheckDigitValues, since
                // setVerifyCheckDigit writes only values that pass its 1-to-2 check.
                int output = SettingsCodec.readInt(handle, (byte) 74, Code11ParameterCodes.VERIFY_CHECK_DIGIT);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.getVerifyCheckDigit: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.getVerifyCheckDigit: " + jsonError.getMessage());
            }
        }

        /**
         * @return true if decoding is enabled, false otherwise
         */
        public boolean isEnabled() {
            try {
                // This reads the ENABLE code (0x40) as a boolean. Codablock A uses the same code
                // byte, but under group 77 instead of 74.
                boolean output = SettingsCodec.readBoolean(handle, (byte) 74, Code11ParameterCodes.ENABLE);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.isEnabled: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.isEnabled: " + jsonError.getMessage());
            }
        }

        /**
         * @return true if check digit will be transmitted, false otherwise
         */
        public boolean isTransmitCheckDigit() {
            try {
                // This reads the transmit flag at code 0x54 through readBoolean, the same path
                // that setTransmitCheckDigit writes through.
                boolean output = SettingsCodec.readBoolean(handle, (byte) 74, Code11ParameterCodes.TRANSMIT_CHECK_DIGIT);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.isTransmitCheckDigit: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.isTransmitCheckDigit: " + jsonError.getMessage());
            }
        }

        /**
         * @param codeMark
         *      the code mark
         */
        public void setCodeMark(String codeMark) {
            try {
                // No check runs before writeString, so the code mark reaches the codec exactly as
                // the caller supplied it.
                SettingsCodec.writeString(handle, (byte) 74, Code11ParameterCodes.CODE_MARK, codeMark);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on setCodeMark: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on setCodeMark: " + jsonError.getMessage());
            }
        }

        /**
         * @param enable
         *      true to enable Code 11 decoding, false to disable
         */
        public void setEnable(boolean enable) {
            try {
                // A boolean has only two values, so unlike the integer setters this one needs no
                // range check before writing.
                SettingsCodec.writeBoolean(handle, (byte) 74, Code11ParameterCodes.ENABLE, enable);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setEnable: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setEnable: " + jsonError.getMessage());
            }
        }

        /**
         * @param length
         *      integer (0-255) optional length of barcode
         *
         * @see #setLengthMode(int)
         *
         */
        public void setLength1(int length) {
            try {
                // The range check runs before the write inside the same try, so the write is
                // reached only if checkRange returns normally. For example, a length of 300 is
                // above the bound of 255 and never gets written. The label identifies the field in
                // the check.
                SettingsCodec.checkRange(length, 0, 255, "Code11.Length1");
                SettingsCodec.writeInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_1, length);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setLength1: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setLength1: " + jsonError.getMessage());
            }
        }

        /**
         * @param length
         *      integer (0-255) optional length of barcode
         *
         * @see #setLengthMode(int)
         */
        public void setLength2(int length) {
            try {
                // This is the same bounds check as setLength1, with the label "Code11.Length2",
                // applied before writing code 0x51.
                SettingsCodec.checkRange(length, 0, 255, "Code11.Length2");
                SettingsCodec.writeInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_2, length);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setLength2: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setLength2: " + jsonError.getMessage());
            }
        }

        /**
         * @param length
         *      integer (0-255) optional length of barcode
         *
         * @see #setLengthMode(int)
         */
        public void setLength3(int length) {
            try {
                // This is the same 0-255 check again, with the label "Code11.Length3", applied
                // before writing code 0x52.
                SettingsCodec.checkRange(length, 0, 255, "Code11.Length3");
                SettingsCodec.writeInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_3, length);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setLength3: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setLength3: " + jsonError.getMessage());
            }
        }

        /**
         * @param lengthMode
         *      One of the following:
         *          MODE_ZERO
         *          MODE_ONE
         *          MODE_TWO
         *
         * @see #setLength1(int)
         * @see #setLength2(int)
         * @see #setLength3(int)
         */
        public void setLengthMode(int lengthMode) {
            try {
                // The bounds 0 to 2 match MODE_ZERO through MODE_TWO. For example, 3 fails the
                // upper bound and the LENGTH_MODE write is skipped.
                SettingsCodec.checkRange(lengthMode, 0, 2, "Code11.LengthMode");
                SettingsCodec.writeInt(handle, (byte) 74, Code11ParameterCodes.LENGTH_MODE, lengthMode);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setLengthMode: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setLengthMode: " + jsonError.getMessage());
            }
        }

        /**
         * @param transmit
         *      true if check digit will be transmitted, false otherwise.
         */
        public void setTransmitCheckDigit(boolean transmit) {
            try {
                // The flag is written directly to code 0x54 with no range check, since it is a
                // boolean.
                SettingsCodec.writeBoolean(handle, (byte) 74, Code11ParameterCodes.TRANSMIT_CHECK_DIGIT, transmit);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setTransmitCheckDigit: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setTransmitCheckDigit: " + jsonError.getMessage());
            }
        }

        /**
         * User defined symbology id for Code 11 symbology
         *
         * @param id
         *      optional user defined symbology id
         */
        public void setUserDefinedSymbologyId(String id) {
            try {
                // The text goes through checkTextRange with bounds 0 and 4 before writeText is
                // called. The label names both the symbology and the field.
                SettingsCodec.checkTextRange(id, 0, 4, "Code11.UserDefinedSymbologyId");
                SettingsCodec.writeText(handle, (byte) 74, Code11ParameterCodes.USER_DEFINED_SYMBOLOGY_ID, id);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setUserDefinedSymbologyId: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setUserDefinedSymbologyId: " + jsonError.getMessage());
            }
        }

        /**
         * @param verify
         *      One of the following:
         *          VERIFY_CHECK_DIGIT_ONE
         *          VERIFY_CHECK_DIGIT_TWO
         */
        public void setVerifyCheckDigit(int verify) {
            try {
                // The bounds 1 to 2 match VERIFY_CHECK_DIGIT_ONE and VERIFY_CHECK_DIGIT_TWO.
                // Unlike the length mode, 0 is outside this range.
                SettingsCodec.checkRange(verify, 1, 2, "Code11.VerifyCheckDigit");
                SettingsCodec.writeInt(handle, (byte) 74, Code11ParameterCodes.VERIFY_CHECK_DIGIT, verify);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on Code11.setVerifyCheckDigit: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on Code11.setVerifyCheckDigit: " + jsonError.getMessage());
            }
        }

    }

    /**
     * The Codablock F accessors use group 77, the same group as Codablock A. Its codes (0x41,
     * 0x49, 0xC1) are each one above Codablock A's, so within this group the parameter code is the
     * only thing that separates the two symbologies.
     */
    public class CodablockFSettings {

        /**
         * The handle is set once by the constructor and passed to every codec call below.
         */
        private String handle;

        CodablockFSettings(String handle) {
            this.handle = handle;
        }

        /**
         * These codes must stay different from CodablockAParameterCodes, because both classes pass
         * group 77.
         */
        private class CodablockFParameterCodes {
            public static final byte ENABLE = 0x41;             // A
            public static final byte CODE_MARK = 0x49;          // I
            /**
             * The value 0xC1 is 193, so it needs a byte cast and is stored as -63.
             */
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC1;
        }

        /**
         * @return the code mark
         */
        public String getCodeMark() {
            try {
                // The code mark is read through readString with group 77 and code 0x49, and
                // returned without any check.
                String output = SettingsCodec.readString(handle, (byte) 77, CodablockFParameterCodes.CODE_MARK);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockF.getCodeMark: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockF.getCodeMark: " + jsonError.getMessage());
            }
        }

        /**
         * @return optional user defined symbology id
         */
        public String getUserDefinedSymbologyId() {
            try {
                // This uses readText to match the writeText call in setUserDefinedSymbologyId,
                // both at code 0xC1.
                String output = SettingsCodec.readText(handle, (byte) 77, CodablockFParameterCodes.USER_DEFINED_SYMBOLOGY_ID);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockF.getUserDefinedSymbologyId: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockF.getUserDefinedSymbologyId: " + jsonError.getMessage());
            }
        }

        /**
         * @return true if decoding is enabled, false otherwise
         */
        public boolean isEnabled() {
            try {
                // This reads the enable flag at code 0x41, one above the code Codablock A uses in
                // the same group.
                boolean output = SettingsCodec.readBoolean(handle, (byte) 77, CodablockFParameterCodes.ENABLE);
                return output;

            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockF.isEnabled: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockF.isEnabled: " + jsonError.getMessage());
            }
        }

        /**
         * @param codeMark
         *      the code mark
         */
        public void setCodeMark(String codeMark) {
            try {
                // The code mark is written without any check, just as in the Code 11 and Codablock
                // A setters.
                SettingsCodec.writeString(handle, (byte) 77, CodablockFParameterCodes.CODE_MARK, codeMark);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockF.setCodeMark: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockF.setCodeMark: " + jsonError.getMessage());
            }
        }

        /**
         * @param enable
         *      true to enable Codablock F decoding, false to disable
         */
        public void setEnable(boolean enable) {
            try {
                // The boolean is written to code 0x41 in group 77. Codablock A's enable flag is at
                // 0x40 in that same group.
                SettingsCodec.writeBoolean(handle, (byte) 77, CodablockFParameterCodes.ENABLE, enable);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockF.setEnable: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockF.setEnable: " + jsonError.getMessage());
            }
        }

        /**
         * User defined symbology id for Codablock F symbology
         *
         * @param id
         *      optional user defined symbology id
         */
        public void setUserDefinedSymbologyId(String id) {
            try {
                // Bounds 0 and 4 are checked before the write, the same limits applied to the
                // other symbology ids in this file.
                SettingsCodec.checkTextRange(id, 0, 4, "CodablockF.UserDefinedSymbologyId");
                SettingsCodec.writeText(handle, (byte) 77, CodablockFParameterCodes.USER_DEFINED_SYMBOLOGY_ID, id);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockF.setUserDefinedSymbologyId: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockF.setUserDefinedSymbologyId: " + jsonError.getMessage());
            }
        }

    }

    /**
     * Codablock A shares group 77 with Codablock F. Its codes (0x40, 0x48, 0xC0) equal those of
     * Code 11, so the group byte, 77 versus 74, is the only difference between those calls.
     */
    public class CodablockASettings {

        /**
         * The handle is assigned only in the constructor and supplies the first argument to every
         * codec call in this class.
         */
        private String handle;

        CodablockASettings(String handle) {
            this.handle = handle;
        }

        /**
         * Changing these codes risks colliding with Codablock F in group 77. Matching Code 11's
         * values is harmless only because the group byte differs.
         */
        private class CodablockAParameterCodes {
            public static final byte ENABLE = 0x40;             // @
            public static final byte CODE_MARK = 0x48;          // H
            /**
             * 0xC0 is 192, so the cast stores -64, the same byte value as Code 11's symbology id
             * code.
             */
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
        }

        /**
         * @return the code mark
         */
        public String getCodeMark() {
            try {
                // This reads code 0x48 in group 77 through readString and returns the result
                // unchanged.
                String output = SettingsCodec.readString(handle, (byte) 77, CodablockAParameterCodes.CODE_MARK);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockA.getCodeMark: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockA.getCodeMark: " + jsonError.getMessage());
            }
        }

        /**
         * @return optional user defined symbology id
         */
        public String getUserDefinedSymbologyId() {
            try {
                // This uses readText to pair with the writeText call in setUserDefinedSymbologyId
                // at code 0xC0.
                String output = SettingsCodec.readText(handle, (byte) 77, CodablockAParameterCodes.USER_DEFINED_SYMBOLOGY_ID);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockA.getUserDefinedSymbologyId: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockA.getUserDefinedSymbologyId: " + jsonError.getMessage());
            }
        }

        /**
         * @return true if decoding is enabled, false otherwise
         */
        public boolean isEnabled() {
            try {
                // This reads the enable flag at code 0x40 in group 77 as a boolean.
                boolean output = SettingsCodec.readBoolean(handle, (byte) 77, CodablockAParameterCodes.ENABLE);
                return output;
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockA.isEnabled: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockA.isEnabled: " + jsonError.getMessage());
            }
        }

        /**
         * @param codeMark
         *      the code mark
         */
        public void setCodeMark(String codeMark) {
            try {
                // No check runs before writeString, so the caller's string is passed straight to
                // the codec.
                SettingsCodec.writeString(handle, (byte) 77, CodablockAParameterCodes.CODE_MARK, codeMark);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockA.setCodeMark: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockA.setCodeMark: " + jsonError.getMessage());
            }
        }

        /**
         * @param enable
         *      true to enable Codablock A decoding, false to disable
         */
        public void setEnable(boolean enable) {
            try {
                // The boolean is written to code 0x40 under group 77, apart from Code 11's enable
                // flag, which uses group 74.
                SettingsCodec.writeBoolean(handle, (byte) 77, CodablockAParameterCodes.ENABLE, enable);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockA.setEnable: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockA.setEnable: " + jsonError.getMessage());
            }
        }

        /**
         * User defined symbology id for Codablock A symbology
         *
         * @param id
         *      optional user defined symbology id
         */
        public void setUserDefinedSymbologyId(String id) {
            try {
                // Bounds 0 and 4 go to checkTextRange first, so writeText runs only if that check
                // returns normally.
                SettingsCodec.checkTextRange(id, 0, 4, "CodablockA.UserDefinedSymbologyId");
                SettingsCodec.writeText(handle, (byte) 77, CodablockAParameterCodes.USER_DEFINED_SYMBOLOGY_ID, id);
            } catch (RemoteException remoteError) {
                throw new ScannerException(-10, "Failed on CodablockA.setUserDefinedSymbologyId: " + remoteError.getMessage());
            } catch (JSONException jsonError) {
                throw new ScannerException(-11, "Failed on CodablockA.setUserDefinedSymbologyId: " + jsonError.getMessage());
            }
        }

    }
}
