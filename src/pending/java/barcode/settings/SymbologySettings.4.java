/*
 * Reads and writes scanner symbology settings, grouped by symbology. Each inner settings class
 * handles one symbology, and each of its accessors reads or writes one setting through a static
 * SettingsCodec helper. Every call passes three things: the class's barcodeHostId, a fixed group
 * byte for that symbology (0x56, 0x49 or 0x4F here) and a field byte from a private field-code
 * table. That triple addresses the setting. Setters that take an int or a symbology ID first
 * validate the argument with SettingsCodec. RemoteException and JSONException from the codec are
 * rethrown as ScannerException with code -10 or -11, and the inner classes keep no cached values,
 * so every get goes back to the codec.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Holds public final references to settings objects for many symbologies and declares the inner
 * settings classes. Those classes are non-static inner classes with package-private constructors,
 * so they can only be created from this package through an instance of SymbologySettings.
 */
public class SymbologySettings {

    /**
     * The declared type, not the field name, tells which settings object each field holds; for
     * example, composite is typed DatamatrixSettings and codabar is typed Code128Settings.
     */
    public final QrCodeSettings qr;
    public final DatamatrixSettings composite;
    public final MicroPdf417Settings code112;
    public final MaxicodeSettings intelligentMail;
    public final Standard2Of5Settings codabarSettings;
    public final Interleaved2Of5Settings aztecSettings2;
    public final CodablockFSettings code11;
    public final CodablockASettings barcodeSettings;
    public final Matrix2Of5Settings dataMatrixSettings;
    public final PlesseySettings ean;
    public final CodabarSettings aztecSettings;
    public final MsiSettings code16k;
    public final Code128Settings codabar;
    public final Code39Settings codabarSettings2;
    public final Code93Settings datamatrix;
    public final Pdf417Settings ean13;
    public final Code11Settings scannerError;

    /**
     * Gs1Composite settings.
     */
    public class Gs1CompositeSettings {

        /**
         * Host identifier passed as the first argument of every SettingsCodec call in this class.
         * It is set once by the constructor and never reassigned here.
         */
        private String barcodeHostId;

        /**
         * Field bytes used under group 0x56. Plain and C_ variants sit one apart, with the C_
         * variant one higher: 0x40/0x41, 0x48/0x49, 0xC0/0xC1. The (byte) casts on 0xC0 and 0xC1
         * are required because both exceed Byte.MAX_VALUE (127), so they are stored as the
         * negative bytes -64 and -63.
         */
        @SuppressWarnings("unused")
        private class Gs1CompositeFieldCodes {

            public static final byte ENABLE = 0x40;
            public static final byte ENABLE_GS1_COMPOSITE_C = 0x41;
            public static final byte LINEAR_ONLY_XMIT = 0x44;
            public static final byte UNCONVENTIONAL_GS1_COMPOSITE = 0x45;
            public static final byte EAN_UPC_COMP_MSG_DECODE = 0x5E;
            public static final byte CODE_MARK = 0x48;
            public static final byte C_CODE_MARK = 0x49;
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
            public static final byte C_USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC1;

        }

        /**
         * Named values for setEanUpcCompMsgDecode, matching its checked range 0 to 2. They are
         * plain ints, so callers can still pass any int, and that int reaches checkIntRange.
         */
        @SuppressWarnings("unused")
        public class CompMsgDecodeValues {

            public static final int VALUE_0 = 0x00;
            public static final int VALUE_1 = 0x01;
            public static final int VALUE_2 = 0x02;

        }

        /**
         * The host id is not checked here; whatever the codec does with a null or unknown id
         * happens only on the first accessor call.
         */
        Gs1CompositeSettings(String barcodeHostId) {
            this.barcodeHostId = barcodeHostId;
        }

        /**
         * Composite code mark.
         *
         * @return the code mark
         */
        public String getCodeMark() {
            // Reads field CODE_MARK (0x48) under group 0x56. A RemoteException becomes
            // ScannerException -10 and a JSONException becomes -11, with the cause's message
            // appended; a cause with no message appends the text "null".
            try {
                return SettingsCodec.readCodeMark(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.CODE_MARK);
            } catch (RemoteException exp) {
                // ScannerException must be unchecked, since none of these methods declares a
                // throws clause. Only the cause's message text is passed on, not the exception
                // object.
                throw new ScannerException(-10, "Failed on Gs1Composite.getCodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.getCodeMark: " + exp.getMessage());
            }
        }

        /**
         * Composite code mark.
         *
         * @param codeMark the code mark
         */
        public void setCodeMark(String codeMark) {
            try {
                // Writes the string as given. Unlike the symbology ID setters, no length check
                // runs here, so any limit is left to writeCodeMark.
                SettingsCodec.writeCodeMark(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.CODE_MARK, codeMark);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setCodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setCodeMark: " + exp.getMessage());
            }
        }

        /**
         * Gets the C_CodeMark setting.
         *
         * @return the C code mark
         */
        public String getCCodeMark() {
            try {
                // Same read as getCodeMark, but on field C_CODE_MARK (0x49). The error messages
                // spell the operation getC_CodeMark, so logs show that name rather than the Java
                // method name.
                return SettingsCodec.readCodeMark(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.C_CODE_MARK);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.getC_CodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.getC_CodeMark: " + exp.getMessage());
            }
        }

        /**
         * Sets the C_CodeMark setting.
         *
         * @param c_codeMark the C code mark
         */
        public void setCCodeMark(String c_codeMark) {
            try {
                // Writes field C_CODE_MARK with no length check, mirroring setCodeMark.
                SettingsCodec.writeCodeMark(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.C_CODE_MARK, c_codeMark);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setC_CodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setC_CodeMark: " + exp.getMessage());
            }
        }

        /**
         * User defined symbology ID for Gs1 Composite codes.
         *
         * @return the user defined symbology ID
         */
        public String getUserDefinedSymbologyId() {
            try {
                // Uses readSymbologyId rather than readCodeMark, so symbology IDs and code marks
                // go through separate codec calls even though both return a String.
                return SettingsCodec.readSymbologyId(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.USER_DEFINED_SYMBOLOGY_ID);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.getUserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.getUserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        /**
         * User defined symbology ID for Gs1 Composite codes.
         *
         * @param userDefinedSymbologyId the user defined symbology ID
         */
        public void setUserDefinedSymbologyId(String userDefinedSymbologyId) {
            try {
                // Bounds 0 and 4 go to checkStringLength before the write, and the write runs only
                // if that check returns normally. Any exception the check throws other than
                // RemoteException or JSONException leaves this method unwrapped.
                SettingsCodec.checkStringLength(userDefinedSymbologyId, 0, 4, "Gs1Composite.setUserDefinedSymbologyId");
                SettingsCodec.writeSymbologyId(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.USER_DEFINED_SYMBOLOGY_ID, userDefinedSymbologyId);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setUserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setUserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        /**
         * Gets the C_UserDefinedSymbologyId setting.
         *
         * @return the C user defined symbology ID
         */
        public String getCUserDefinedSymbologyId() {

            try {
                // Reads field C_USER_DEFINED_SYMBOLOGY_ID, which is 0xC1 and held as byte -63,
                // under the same group 0x56.
                return SettingsCodec.readSymbologyId(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.C_USER_DEFINED_SYMBOLOGY_ID);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.getC_UserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.getC_UserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        /**
         * Sets the C_UserDefinedSymbologyId setting.
         *
         * @param c_userDefinedSymbologyId the C user defined symbology ID
         */
        public void setCUserDefinedSymbologyId(String c_userDefinedSymbologyId) {
            try {
                // Same 0 to 4 bounds as setUserDefinedSymbologyId. The check label uses the C_
                // spelling, matching the error messages below.
                SettingsCodec.checkStringLength(c_userDefinedSymbologyId, 0, 4, "Gs1Composite.setC_UserDefinedSymbologyId");
                SettingsCodec.writeSymbologyId(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.C_USER_DEFINED_SYMBOLOGY_ID, c_userDefinedSymbologyId);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setC_UserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setC_UserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        /**
         * Decoding of EAN/UPC composite data.
         *
         * @param eanUpcCompMsgDecode one of {@link CompMsgDecodeValues}, 0 to 2
         */
        public void setEanUpcCompMsgDecode(int eanUpcCompMsgDecode) {
            try {
                // Example: 1 lies within the range 0 to 2, and the write then sends it as an int
                // to field 0x5E; 3 and -1 fall outside it. The check label reads
                // UPC_EANCompMsgDecode while the catch messages say setEAN_UPCCompMsgDecode, so
                // search for both names when tracing a failure.
                SettingsCodec.checkIntRange(eanUpcCompMsgDecode, 0, 2, "Gs1Composite.UPC_EANCompMsgDecode");
                SettingsCodec.writeInt(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.EAN_UPC_COMP_MSG_DECODE, eanUpcCompMsgDecode);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setEAN_UPCCompMsgDecode:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setEAN_UPCCompMsgDecode: " + exp.getMessage());
            }
        }

        /**
         * Decoding of EAN/UPC composite data.
         *
         * @return one of {@link CompMsgDecodeValues}
         */
        public int getEanUpcCompMsgDecode() {
            try {
                // Returns the int exactly as readInt gives it, with no check against the 0 to 2
                // range the setter enforces.
                return SettingsCodec.readInt(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.EAN_UPC_COMP_MSG_DECODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.getEAN_UPCCompMsgDecode:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.getEAN_UPCCompMsgDecode: " + exp.getMessage());
            }
        }


        /**
         * Writes the C variant flag (field 0x41), which is separate from the ENABLE flag written
         * by setEnable. Nothing in this class links the two, so each flag has to be set through
         * its own method.
         */
        public void setEnableGs1CompositeC(boolean enableGS1CompositeC) {
            try {
                SettingsCodec.writeBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.ENABLE_GS1_COMPOSITE_C, enableGS1CompositeC);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setEnableGS1CompositeC:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setEnableGS1CompositeC: " + exp.getMessage());
            }
        }

        public boolean isEnableGs1CompositeC() {
            try {
                // Reads back the same field 0x41 that setEnableGs1CompositeC writes.
                return SettingsCodec.readBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.ENABLE_GS1_COMPOSITE_C);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.isEnableGS1CompositeC:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.isEnableGS1CompositeC: " + exp.getMessage());
            }
        }

        /**
         * Reads field ENABLE (0x40). The getter is isEnabled and the setter is setEnable, a naming
         * pair repeated in every settings class in this file.
         */
        public boolean isEnabled() {
            try {
                return SettingsCodec.readBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.ENABLE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.isEnabled:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.isEnabled: " + exp.getMessage());
            }
        }

        public void setEnable(boolean enable) {
            try {
                // Writes only the ENABLE field from this class; the C variant flag is written by
                // setEnableGs1CompositeC.
                SettingsCodec.writeBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.ENABLE, enable);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setEnable:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setEnable: " + exp.getMessage());
            }
        }

        public boolean isLinearOnlyXmitMode() {
            try {
                // Reads field LINEAR_ONLY_XMIT (0x44) as a boolean under group 0x56.
                return SettingsCodec.readBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.LINEAR_ONLY_XMIT);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.isLinearOnlyXmitMode:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.isLinearOnlyXmitMode: " + exp.getMessage());
            }
        }

        public void setLinearOnlyXmitMode(boolean linearOnlyXmitMode) {
            try {
                // Writes the same field 0x44 that isLinearOnlyXmitMode reads.
                SettingsCodec.writeBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.LINEAR_ONLY_XMIT, linearOnlyXmitMode);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setLinearOnlyXmitMode:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setLinearOnlyXmitMode: " + exp.getMessage());
            }
        }

        public boolean isUnconventionalGs1Composite() {
            try {
                // Reads field UNCONVENTIONAL_GS1_COMPOSITE (0x45) as a boolean.
                return SettingsCodec.readBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.UNCONVENTIONAL_GS1_COMPOSITE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.isUnconventionalGS1Composite:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.isUnconventionalGS1Composite: " + exp.getMessage());
            }
        }

        public void setUnconventionalGs1Composite(boolean unconventionalGs1Composite) {
            try {
                // Writes field 0x45, the one isUnconventionalGs1Composite reads back.
                SettingsCodec.writeBoolean(barcodeHostId, (byte) 0x56, Gs1CompositeFieldCodes.UNCONVENTIONAL_GS1_COMPOSITE, unconventionalGs1Composite);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1Composite.setUnconventionalGS1Composite:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1Composite.setUnconventionalGS1Composite: " + exp.getMessage());
            }
        }

    }

    /**
     * Telepen settings.
     */
    public class TelepenSettings {

        /**
         * Host identifier passed with group byte 0x49 to every codec call in this class.
         */
        private String barcodeHostId;

        /**
         * Field bytes used under group 0x49. The three lengths and the length mode are consecutive
         * (0x50 to 0x53). USER_ID_CODE needs the byte cast and is stored as -64. 0x48 is also
         * Gs1Composite's code-mark field, and only the group byte passed alongside tells them
         * apart.
         */
        @SuppressWarnings("unused")
        private class TelepenFieldCodes {

            public static final byte ENABLE_CODE = 0x40;
            public static final byte CODE_MARK_CODE = 0x48;
            public static final byte LENGTH1_CODE = 0x50;
            public static final byte LENGTH2_CODE = 0x51;
            public static final byte LENGTH3_CODE = 0x52;
            public static final byte LENGTH_MODE_CODE = 0x53;
            public static final byte FORMAT_CODE = 0x58;
            public static final byte USER_ID_CODE = (byte) 0xC0;

        }

        /**
         * Named values for setLengthMode, matching its checked range 0 to 2.
         */
        @SuppressWarnings("unused")
        public class LengthModeValues {

            public static final int VALUE_0 = 0x00;
            public static final int VALUE_1 = 0x01;
            public static final int VALUE_2 = 0x02;

        }

        /**
         * Named values for setFormat, matching its checked range 0 to 1.
         */
        @SuppressWarnings("unused")
        public class FormatValues {

            public static final int VALUE_0 = 0x00;
            public static final int VALUE_1 = 0x01;

        }

        /**
         * Stores the host id unchecked, as the other settings constructors do.
         */
        TelepenSettings(String barcodeHostId) {
            this.barcodeHostId = barcodeHostId;
        }

        public String getUserDefinedSymbologyId() {

            try {
                // Reads field 0xC0 under group 0x49. The same field byte under group 0x56 is the
                // Gs1Composite user defined symbology ID.
                return SettingsCodec.readSymbologyId(barcodeHostId, (byte) 0x49, TelepenFieldCodes.USER_ID_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.getUserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.getUserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        public void setUserDefinedSymbologyId(String userId) {
            try {
                // Same 0 to 4 length bounds as the Gs1Composite symbology ID setters; the write
                // runs only if the check returns normally.
                SettingsCodec.checkStringLength(userId, 0, 4, "Telepen.UserDefinedSymbologyId");
                SettingsCodec.writeSymbologyId(barcodeHostId, (byte) 0x49, TelepenFieldCodes.USER_ID_CODE, userId);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setUserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setUserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        public boolean isEnabled() {
            try {
                // Reads the enable field 0x40 under group 0x49.
                return SettingsCodec.readBoolean(barcodeHostId, (byte) 0x49, TelepenFieldCodes.ENABLE_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.isEnabled:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.isEnabled: " + exp.getMessage());
            }
        }

        public void setEnable(boolean enable) {
            try {
                SettingsCodec.writeBoolean(barcodeHostId, (byte) 0x49, TelepenFieldCodes.ENABLE_CODE, enable);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setEnable:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setEnable: " + exp.getMessage());
            }
        }

        public String getCodeMark() {
            try {
                // Reads field 0x48 through readCodeMark, the same codec call Gs1Composite uses for
                // its code marks.
                return SettingsCodec.readCodeMark(barcodeHostId, (byte) 0x49, TelepenFieldCodes.CODE_MARK_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.getCodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.getCodeMark: " + exp.getMessage());
            }
        }

        public void setCodeMark(String userId) {
            try {
                // The userId argument is written to the code mark field 0x48, with no length check
                // before the write.
                SettingsCodec.writeCodeMark(barcodeHostId, (byte) 0x49, TelepenFieldCodes.CODE_MARK_CODE, userId);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setCodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setCodeMark: " + exp.getMessage());
            }
        }

        public int getLength1() {
            try {
                // Returns the stored int unchecked; only setLength1 enforces the 0 to 255 range.
                return SettingsCodec.readInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH1_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.getLength1:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.getLength1: " + exp.getMessage());
            }
        }

        public void setLength1(int length1) {
            try {
                // 0 to 255 is the range of one unsigned byte. Example: 12 lies within the range
                // and the write then sends it unchanged; 256 and -1 fall outside the bounds given
                // to checkIntRange.
                SettingsCodec.checkIntRange(length1, 0, 255, "Telepen.Length1");
                SettingsCodec.writeInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH1_CODE, length1);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setLength1:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setLength1: " + exp.getMessage());
            }
        }

        public int getLength2() {
            try {
                // Reads field 0x51, with no range check on the value returned.
                return SettingsCodec.readInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH2_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.getLength2:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.getLength2: " + exp.getMessage());
            }
        }

        public void setLength2(int length2) {
            try {
                // Same 0 to 255 bounds as setLength1, applied before writing field 0x51.
                SettingsCodec.checkIntRange(length2, 0, 255, "Telepen.Length2");
                SettingsCodec.writeInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH2_CODE, length2);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setLength2:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setLength2: " + exp.getMessage());
            }
        }

        public int getLength3() {
            try {
                // Reads field 0x52, with no range check on the value returned.
                return SettingsCodec.readInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH3_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.getLength3:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.getLength3: " + exp.getMessage());
            }
        }

        public void setLength3(int length3) {
            try {
                // Same 0 to 255 bounds as the other two length setters, applied before writing
                // field 0x52.
                SettingsCodec.checkIntRange(length3, 0, 255, "Telepen.Length3");
                SettingsCodec.writeInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH3_CODE, length3);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setLength3:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setLength3: " + exp.getMessage());
            }
        }

        public int getLengthMode() {
            try {
                // Returns the stored mode as readInt gives it, without checking it against
                // LengthModeValues.
                return SettingsCodec.readInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH_MODE_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.getLengthMode:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.getLengthMode: " + exp.getMessage());
            }
        }

        public void setLengthMode(int lengthMode) {
            try {
                // Bounds 0 to 2 match LengthModeValues VALUE_0 to VALUE_2; for example, 2 lies
                // within them and 3 falls outside.
                SettingsCodec.checkIntRange(lengthMode, 0, 2, "Telepen.LengthMode");
                SettingsCodec.writeInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.LENGTH_MODE_CODE, lengthMode);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setLengthMode:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setLengthMode: " + exp.getMessage());
            }
        }

        public int getFormat() {
            try {
                // Returns the stored format as readInt gives it, without checking it against
                // FormatValues.
                return SettingsCodec.readInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.FORMAT_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.getFormat:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.getFormat: " + exp.getMessage());
            }
        }

        public void setFormat(int format) {
            try {
                // Bounds 0 to 1 match FormatValues VALUE_0 and VALUE_1, so 2 falls outside the
                // range given to the check.
                SettingsCodec.checkIntRange(format, 0, 1, "Telepen.Format");
                SettingsCodec.writeInt(barcodeHostId, (byte) 0x49, TelepenFieldCodes.FORMAT_CODE, format);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Telepen.setFormat:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Telepen.setFormat: " + exp.getMessage());
            }
        }

    }

    /**
     * GS1 DataBar-Limited settings.
     */
    public class Gs1DataBarLimitedSettings {

        /**
         * Host identifier passed with group byte 0x4F to every codec call in this class.
         */
        private String barcodeHostId;

        /**
         * Field bytes used under group 0x4F. Their values 0x41, 0x49 and 0xC1 equal the C_
         * variants in Gs1CompositeFieldCodes, but they are sent under a different group byte. This
         * table has no length or format fields, so only enable, code mark and symbology ID are
         * exposed.
         */
        @SuppressWarnings("unused")
        private class Gs1DataBarLimitedFieldCodes {

            public static final byte ENABLE_CODE = 0x41;
            public static final byte CODE_MARK_CODE = 0x49;
            public static final byte USER_ID_CODE = (byte) 0xC1;

        }

        /**
         * Stores the host id unchecked; the first accessor call is where any problem with it shows
         * up.
         */
        Gs1DataBarLimitedSettings(String barcodeHostId) {
            this.barcodeHostId = barcodeHostId;
        }

        public String getUserDefinedSymbologyId() {

            try {
                // Reads field 0xC1 (byte -63) through readSymbologyId under group 0x4F.
                return SettingsCodec.readSymbologyId(barcodeHostId, (byte) 0x4F, Gs1DataBarLimitedFieldCodes.USER_ID_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1DataBarLimited.getUserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1DataBarLimited.getUserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        public void setUserDefinedSymbologyId(String userId) {
            try {
                // Same 0 to 4 bounds as the other symbology ID setters, checked before
                // writeSymbologyId runs.
                SettingsCodec.checkStringLength(userId, 0, 4, "Gs1DataBarLimited.UserDefinedSymbologyId");
                SettingsCodec.writeSymbologyId(barcodeHostId, (byte) 0x4F, Gs1DataBarLimitedFieldCodes.USER_ID_CODE, userId);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1DataBarLimited.setUserDefinedSymbologyId:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1DataBarLimited.setUserDefinedSymbologyId: " + exp.getMessage());
            }
        }

        public boolean isEnabled() {
            try {
                // Reads the enable field 0x41 under group 0x4F, not the 0x40 used by the other two
                // classes.
                return SettingsCodec.readBoolean(barcodeHostId, (byte) 0x4F, Gs1DataBarLimitedFieldCodes.ENABLE_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1DataBarLimited.isEnabled:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1DataBarLimited.isEnabled: " + exp.getMessage());
            }
        }

        public void setEnable(boolean enable) {
            try {
                // Writes the same field 0x41 that isEnabled reads.
                SettingsCodec.writeBoolean(barcodeHostId, (byte) 0x4F, Gs1DataBarLimitedFieldCodes.ENABLE_CODE, enable);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1DataBarLimited.setEnable:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1DataBarLimited.setEnable: " + exp.getMessage());
            }
        }

        public String getCodeMark() {
            try {
                // Reads the code mark from field 0x49 under group 0x4F.
                return SettingsCodec.readCodeMark(barcodeHostId, (byte) 0x4F, Gs1DataBarLimitedFieldCodes.CODE_MARK_CODE);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1DataBarLimited.getCodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1DataBarLimited.getCodeMark: " + exp.getMessage());
            }
        }

        public void setCodeMark(String userId) {
            try {
                // The userId argument is written to code mark field 0x49 with no length check
                // before the write.
                SettingsCodec.writeCodeMark(barcodeHostId, (byte) 0x4F, Gs1DataBarLimitedFieldCodes.CODE_MARK_CODE, userId);
            } catch (RemoteException exp) {
                throw new ScannerException(-10, "Failed on Gs1DataBarLimited.setCodeMark:" + exp.getMessage());
            } catch (JSONException exp) {
                throw new ScannerException(-11, "Failed on Gs1DataBarLimited.setCodeMark: " + exp.getMessage());
            }
        }

    }
}
