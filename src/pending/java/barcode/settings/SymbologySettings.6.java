/*
 * Groups per-symbology settings objects, each an inner class whose typed getters and setters
 * become calls on SettingsCodec. Every call is keyed by a string handle, a group byte and a
 * parameter id byte. A call goes from the public method, through an optional bounds check on
 * numeric or string input, into the matching SettingsCodec method for booleans, ints, code marks
 * or symbology ids. Every accessor catches RemoteException and JSONException from that path and
 * rethrows a ScannerException with code -10 or -11, naming the method in the message. MicroPdf417
 * and Pdf417 share group 0x4C and differ only by parameter id, Msi uses group 0x46, and no getter
 * caches, so each read goes back through SettingsCodec.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/*
 Settings of the barcode symbologies. Each symbology reads and writes its
 parameters through the settings handle it was created with.
*/
@SuppressWarnings("javadoc")
public class SymbologySettings
{
    /**
     * Each public final field exposes one symbology's settings object; the settings classes are
     * non-static inner classes, so every such object belongs to an enclosing SymbologySettings
     * instance.
     */
    public final AztecSettings aztec;
    public final CodabarSettings codabar;
    public final Code11Settings code11;
    public final Code128Settings code128;
    public final Code39Settings code39;
    public final Code93Settings code93;
    public final CompositeSettings composite;
    public final DataMatrixSettings dataMatrix;
    public final EanUpcSettings eanUpc;
    public final Gs1DataBarSettings gs1DataBar;
    public final Interleaved2of5Settings interleaved2of5;
    public final Matrix2of5Settings matrix2of5;
    /**
     * microPdf417 and pdf417 address the same group byte, so their parameter ids are the only
     * thing that keeps their settings apart.
     */
    public final MicroPdf417Settings microPdf417;
    public final MsiSettings msi;
    public final Pdf417Settings pdf417;
    public final QrCodeSettings qrCode;
    public final Standard2of5Settings standard2of5;

    /**
     * Reads and writes MicroPdf417 parameters in group 0x4C; because Pdf417Settings uses the same
     * group, each id in MicroPdf417Constants differs from its Pdf417 counterpart, for example
     * ENABLED is 0x42 here and 0x40 there.
     */
    public class MicroPdf417Settings
    {
        /**
         * Identifies the settings target for every SettingsCodec call made by this object; the
         * constructor sets it once, and no method here changes it.
         */
        private String handle;

        /**
         * Package-private, so only code in barcode.settings can build one; the handle is stored as
         * given, with no null check.
         */
        MicroPdf417Settings(String handle)
        {
            this.handle = handle;
        }

        /**
         * Enable or disable Micro Pdf417 code type
         * @param value
         *            true enables, false disables
         */
        public void setEnable(boolean value)
        {
            try
            {
                // Writes the flag under group 0x4C and id 0x42; nothing is read back, so a caller
                // that needs the stored state must call isEnabled afterwards.
                SettingsCodec.setBoolean(handle, (byte) 0x4C, MicroPdf417Constants.ENABLED, value);
            }
            catch (RemoteException e)
            {
                // RemoteException, from the android.os inter-process layer, becomes code -10 with
                // its message appended after the method name; the exception itself is not passed
                // to ScannerException, so only its message text survives.
                throw new ScannerException(-10, "Failed on MicroPdf417.setEnable:" + e.getMessage());
            }
            catch (JSONException e)
            {
                // JSONException becomes code -11, so a caller can tell a JSON failure from a
                // remote failure by the code alone; ScannerException must be unchecked, since no
                // method here declares it.
                throw new ScannerException(-11, "Failed on MicroPdf417.setEnable: " + e.getMessage());
            }
        }

        /**
         * Queries to see if Micro Pdf417 code type is enabled
         * @return true:Enables, false:Disables
         * */
        public boolean isEnabled()
        {
            try
            {
                // Reads id 0x42 through SettingsCodec on each call; a value written by another
                // holder of the same handle is seen on the next read.
                return SettingsCodec.getBoolean(handle, (byte) 0x4C, MicroPdf417Constants.ENABLED);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on MicroPdf417.isEnabled:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on MicroPdf417.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Sets the code mark.
         * @param value
         *            the new code mark
         */
        public void setCodeMark(String value)
        {
            try
            {
                // The code mark string goes to SettingsCodec with no local check, unlike the
                // symbology id, which gets a length check first.
                SettingsCodec.setCodeMark(handle, (byte) 0x4C, MicroPdf417Constants.CODE_MARK, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on MicroPdf417.setCodeMark:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on MicroPdf417.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Gets the code mark.
         * @return the code mark
         */
        public String getCodeMark()
        {
            try
            {
                // Returns the string decoded by SettingsCodec directly, with no trimming or
                // validation on the way out.
                return SettingsCodec.getCodeMark(handle, (byte) 0x4C, MicroPdf417Constants.CODE_MARK);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on MicroPdf417.getCodeMark:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on MicroPdf417.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * Sets the user defined symbology id.
         *
         * @param value
         *            The new user defined symbology id.
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // checkLength runs with bounds 0 and 4 before the write, so setSymbologyId is
                // reached only after the check returns; an exception from the check is not caught
                // below unless it is a RemoteException or JSONException.
                SettingsCodec.checkLength(value, 0, 4, "MicroPDF417.UserDefinedSymbologyId");

                SettingsCodec.setSymbologyId(handle, (byte) 0x4C, MicroPdf417Constants.USER_DEFINED_SYMBOLOGY_ID, value);

            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on MicroPdf417.setUserDefinedSymbologyId:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on MicroPdf417.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Gets the user defined symbology id.
         * @return the user defined symbology id
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Uses the same constant as the setter, so a four-character id such as "ABCD"
                // written above is read back from the same group and id.
                return SettingsCodec.getSymbologyId(handle, (byte) 0x4C, MicroPdf417Constants.USER_DEFINED_SYMBOLOGY_ID);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on MicroPdf417.getUserDefinedSymbologyId:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on MicroPdf417.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Sets the Code 128 emulation flag under id 0x45; among the listed ids it is the only
         * MicroPdf417 parameter with no Pdf417 counterpart.
         */
        public void setMicroPDFCode128Emulation(boolean value)
        {
            try
            {
                SettingsCodec.setBoolean(handle, (byte) 0x4C, MicroPdf417Constants.MICRO_PDF_CODE128_EMULATION, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on MicroPdf417.setMicroPDFCode128Emulation:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on MicroPdf417.setMicroPDFCode128Emulation: " + e.getMessage());
            }
        }

        /**
         * Reads back the flag written by setMicroPDFCode128Emulation from the same group and id,
         * so the pair round-trips through SettingsCodec.
         */
        public boolean isMicroPDFCode128Emulation()
        {
            try
            {
                return SettingsCodec.getBoolean(handle, (byte) 0x4C, MicroPdf417Constants.MICRO_PDF_CODE128_EMULATION);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on MicroPdf417.isMicroPDFCode128Emulation:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on MicroPdf417.isMicroPDFCode128Emulation: " + e.getMessage());
            }
        }

        // Parameter ids within group 0x4C, which MicroPdf417 shares with Pdf417
        private class MicroPdf417Constants
        {
            /**
             * Differs from Pdf417Constants.ENABLED (0x40), so the two enable flags are addressed
             * separately within the shared group.
             */
            public final static byte ENABLED = 0x42;
            public final static byte MICRO_PDF_CODE128_EMULATION = 0x45;
            /**
             * One above Pdf417Constants.CODE_MARK (0x48), which keeps the two code marks apart in
             * the shared group.
             */
            public final static byte CODE_MARK = 0x49;
            /**
             * The cast is required because 0xC1 is the int literal 193, beyond byte's range of
             * -128 to 127; it wraps to -63, and that negative byte is what SettingsCodec receives.
             */
            public final static byte USER_DEFINED_SYMBOLOGY_ID = (byte)0xC1;
        }
    }

    /**
     * Reads and writes MSI parameters in group 0x46, a group no other class here uses; the nested
     * value classes name the integers accepted by the two small bounded int settings.
     */
    public class MsiSettings
    {
        private String handle;

        /**
         * Package-private like the other settings constructors; the handle is kept as given for
         * every later SettingsCodec call.
         */
        MsiSettings(String handle)
        {
            this.handle = handle;
        }

        /**
         * Names the two values allowed by setVerifyCheckDigit, matching its checkRange bounds of 1
         * to 2; they are plain ints, so a caller may pass a literal instead.
         */
        public class MsiVerifyCheckDigitValues
        {
            public final static int VALUE_1 = 1;
            public final static int VALUE_2 = 2;
        }

        /**
         * Names the three values allowed by setLengthMode, matching its bounds of 0 to 2;
         * getLengthMode returns a plain int that can be compared against these.
         */
        public class MsiLengthModeValues
        {
            public final static int VALUE_0 = 0;
            public final static int VALUE_1 = 1;
            public final static int VALUE_2 = 2;
        }

        /**
         * Enable or disable MSIcode type
         * @param value
         *            true enables, false disables
         */
        public void setEnable(boolean value)
        {
            try
            {
                // Id 0x40 is also Pdf417's enable id, but the group byte 0x46 differs, so the two
                // settings are addressed separately.
                SettingsCodec.setBoolean(handle, (byte) 0x46, MsiConstants.ENABLED, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setEnable:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setEnable: " + e.getMessage());
            }
        }

        /**
         * Queries to see if MSI Code type is enabled
         * @return true:Enables, false:Disables
         * */
        public boolean isEnabled()
        {
            try
            {
                // Reads the enable flag from group 0x46 on each call, with the same exception
                // mapping as the setter.
                return SettingsCodec.getBoolean(handle, (byte) 0x46, MsiConstants.ENABLED);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.isEnabled:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Sets the verify check digit.
         * @param value
         *            the new verify check digit
         */
        public void setVerifyCheckDigit(int value)
        {
            try
            {
                // Bounds 1 and 2 match MsiVerifyCheckDigitValues; a value such as 0 or 3 is still
                // handed to checkRange, and setInt runs only after that check returns.
                SettingsCodec.checkRange(value, 1, 2, "Msi.VerifyCheckDigit");
                SettingsCodec.setInt(handle, (byte) 0x46, MsiConstants.VERIFY_CHECK_DIGIT, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setVerifyCheckDigit:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setVerifyCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Gets the verify check digit.
         * @return the verify check digit
         */
        public int getVerifyCheckDigit()
        {
            try
            {
                // No range check is made on the way out, so any int SettingsCodec decodes is
                // returned as is, even one outside 1 to 2.
                return SettingsCodec.getInt(handle, (byte) 0x46, MsiConstants.VERIFY_CHECK_DIGIT);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.getVerifyCheckDigit:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.getVerifyCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Sets the transmit check digit.
         * @param value
         *            the new transmit check digit
         */
        public void setTransmitCheckDigit(boolean value)
        {
            try
            {
                // A boolean needs no bounds check, so it goes straight to SettingsCodec under id
                // 0x54.
                SettingsCodec.setBoolean(handle, (byte) 0x46, MsiConstants.TRANSMIT_CHECK_DIGIT, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setTransmitCheckDigit:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Gets the transmit check digit.
         * @return the transmit check digit
         */
        public boolean isTransmitCheckDigit()
        {
            try
            {
                // Pairs with setTransmitCheckDigit through the shared constant
                // TRANSMIT_CHECK_DIGIT.
                return SettingsCodec.getBoolean(handle, (byte) 0x46, MsiConstants.TRANSMIT_CHECK_DIGIT);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.isTransmitCheckDigit:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.isTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Sets the length 1.
         * @param value
         *            the new length 1
         */
        public void setLength1(int value)
        {
            try
            {
                // Length1 accepts 0 to 255, the 256 values an unsigned byte can hold; for example
                // 255 reaches setInt, while 256 is first handed to checkRange.
                SettingsCodec.checkRange(value, 0, 255, "Msi.Length1");
                SettingsCodec.setInt(handle, (byte) 0x46, MsiConstants.LENGTH_1, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setLength1:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setLength1: " + e.getMessage());
            }
        }

        /**
         * Gets the length 1.
         * @return the length 1
         */
        public int getLength1()
        {
            try
            {
                // Returns the stored length as decoded by SettingsCodec; no range check is applied
                // when reading.
                return SettingsCodec.getInt(handle, (byte) 0x46, MsiConstants.LENGTH_1);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.getLength1:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.getLength1: " + e.getMessage());
            }
        }

        /**
         * Sets the length 2.
         * @param value
         *            the new length 2
         */
        public void setLength2(int value)
        {
            try
            {
                // Same 0 to 255 bounds as setLength1; the three lengths use separate ids 0x50 to
                // 0x52, and no code here orders or relates them.
                SettingsCodec.checkRange(value, 0, 255, "Msi.Length2");
                SettingsCodec.setInt(handle, (byte) 0x46, MsiConstants.LENGTH_2, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setLength2:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setLength2: " + e.getMessage());
            }
        }

        /**
         * Gets the length 2.
         * @return the length 2
         */
        public int getLength2()
        {
            try
            {
                // Reads id 0x51 independently of the other two lengths.
                return SettingsCodec.getInt(handle, (byte) 0x46, MsiConstants.LENGTH_2);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.getLength2:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.getLength2: " + e.getMessage());
            }
        }

        /**
         * Sets the length 3.
         * @param value
         *            the new length 3
         */
        public void setLength3(int value)
        {
            try
            {
                // Checked on its own like the other two lengths; nothing compares Length3 with
                // Length1 or Length2.
                SettingsCodec.checkRange(value, 0, 255, "Msi.Length3");
                SettingsCodec.setInt(handle, (byte) 0x46, MsiConstants.LENGTH_3, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setLength3:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setLength3: " + e.getMessage());
            }
        }

        /**
         * Gets the length 3.
         * @return the length 3
         */
        public int getLength3()
        {
            try
            {
                // Reads id 0x52, the last of the three consecutive length ids.
                return SettingsCodec.getInt(handle, (byte) 0x46, MsiConstants.LENGTH_3);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.getLength3:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.getLength3: " + e.getMessage());
            }
        }

        /**
         * Sets the length mode.
         * @param value
         *            the new length mode
         */
        public void setLengthMode(int value)
        {
            try
            {
                // Bounds 0 to 2 match MsiLengthModeValues.VALUE_0 through VALUE_2, so any named
                // constant passes the check.
                SettingsCodec.checkRange(value, 0, 2, "Msi.LengthMode");
                SettingsCodec.setInt(handle, (byte) 0x46, MsiConstants.LENGTH_MODE, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setLengthMode:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setLengthMode: " + e.getMessage());
            }
        }

        /**
         * Gets the length mode.
         * @return the length mode
         */
        public int getLengthMode()
        {
            try
            {
                // Returns the stored mode unchecked; compare the result against
                // MsiLengthModeValues.
                return SettingsCodec.getInt(handle, (byte) 0x46, MsiConstants.LENGTH_MODE);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.getLengthMode:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.getLengthMode: " + e.getMessage());
            }
        }

        /**
         * Sets the code mark.
         * @param value
         *            the new code mark
         */
        public void setCodeMark(String value)
        {
            try
            {
                // As in the other classes, the code mark goes to SettingsCodec with no local
                // check.
                SettingsCodec.setCodeMark(handle, (byte) 0x46, MsiConstants.CODE_MARK, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setCodeMark:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Gets the code mark.
         * @return the code mark
         */
        public String getCodeMark()
        {
            try
            {
                // Reads id 0x48 in group 0x46; Pdf417 also uses 0x48, but in group 0x4C.
                return SettingsCodec.getCodeMark(handle, (byte) 0x46, MsiConstants.CODE_MARK);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.getCodeMark:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * Sets the user defined symbology id.
         *
         * @param value
         *            the new user defined symbology id.
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // value.length() is evaluated before checkRange, so a null value throws
                // NullPointerException here, which neither handler below catches; an id such as
                // "ABCD" has length 4 and passes the 0 to 4 bounds.
                SettingsCodec.checkRange(value.length(), 0, 4, "Msi.setUserDefinedSymbologyId");
                SettingsCodec.setSymbologyId(handle, (byte) 0x46, MsiConstants.USER_DEFINED_SYMBOLOGY_ID, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.setUserDefinedSymbologyId:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Gets the user defined symbology id.
         * @return the user defined symbology id
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Id 0xC0 here belongs to group 0x46, so it does not coincide with Pdf417's 0xC0
                // in group 0x4C.
                return SettingsCodec.getSymbologyId(handle, (byte) 0x46, MsiConstants.USER_DEFINED_SYMBOLOGY_ID);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Msi.getUserDefinedSymbologyId:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Msi.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        // Parameter ids within group 0x46
        private class MsiConstants
        {
            public final static byte ENABLED = 0x40;
            public final static byte CODE_MARK = 0x48;
            public final static byte VERIFY_CHECK_DIGIT = 0x4C;
            public final static byte LENGTH_1 = 0x50;
            public final static byte LENGTH_2 = 0x51;
            public final static byte LENGTH_3 = 0x52;
            public final static byte LENGTH_MODE = 0x53;
            public final static byte TRANSMIT_CHECK_DIGIT = 0x54;
            /**
             * The cast wraps 0xC0, which is 192 as an int, to the byte value -64.
             */
            public final static byte USER_DEFINED_SYMBOLOGY_ID = (byte)0xC0;
        }
    }

    /**
     * Reads and writes Pdf417 parameters in group 0x4C alongside MicroPdf417Settings, covering
     * four boolean flags, a code mark and a symbology id.
     */
    public class Pdf417Settings
    {
        private String handle;

        Pdf417Settings(String handle)
        {
            this.handle = handle;
        }

        /**
         * Enable or disable Pdf417 code type
         * @param value
         *            true enables, false disables
         */
        public void setEnable(boolean value)
        {
            try
            {

                // Writes id 0x40, which differs from MicroPdf417's 0x42, so enabling Pdf417
                // addresses a different parameter than enabling MicroPdf417 in the same group.
                SettingsCodec.setBoolean(handle, (byte) 0x4C, Pdf417Constants.ENABLED, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.setEnable:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.setEnable: " + e.getMessage());
            }
        }

        /**
         * Queries to see if Pdf417 code type is enabled
         * @return true:Enables, false:Disables
         * */
        public boolean isEnabled()
        {
            try
            {
                // Reads only Pdf417's own enable id, so it reports nothing about MicroPdf417's
                // state.
                return SettingsCodec.getBoolean(handle, (byte) 0x4C, Pdf417Constants.ENABLED);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.isEnabled:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Enable or disable Macro Pdf Buffered code type
         * @param value
         *            true enables, false disables
         */
        public void setMacroPDFBuffered(boolean value)
        {
            try
            {
                // The macro flag has its own id, 0x41, next to ENABLED; setting it leaves the
                // ENABLED parameter untouched in this code.
                SettingsCodec.setBoolean(handle, (byte) 0x4C, Pdf417Constants.MACRO_PDF_BUFFERED, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.setMacroPDFBuffered:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.setMacroPDFBuffered: " + e.getMessage());
            }
        }

        /**
         * Queries to see if Macro Pdf Buffered code type is enabled
         * @return true:Enables, false:Disables
         * */
        public boolean isMacroPDFBuffered()
        {
            try
            {
                // Pairs with setMacroPDFBuffered through MACRO_PDF_BUFFERED; it does not consult
                // isEnabled.
                return SettingsCodec.getBoolean(handle, (byte) 0x4C, Pdf417Constants.MACRO_PDF_BUFFERED);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.isMacroPDFBuffered:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.isMacroPDFBuffered: " + e.getMessage());
            }
        }


        /**
         * Enable or disable PDF with data length ID 0
         * @param value
         *            true enables, false disables
         */
        public void setPDFWithDataLengthID0(boolean value)
        {
            try
            {
                // Id 0x43 falls between MicroPdf417's 0x42 and 0x45, so the ids of the two classes
                // interleave within the shared group.
                SettingsCodec.setBoolean(handle, (byte) 0x4C, Pdf417Constants.PDF_WITH_DATA_LENGTH_ID0, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.setPDFWithDataLengthID0:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.setPDFWithDataLengthID0: " + e.getMessage());
            }
        }

        /**
         * Queries to see if PDF with data length ID 0 is enabled
         * @return true:Enables, false:Disables
         * */
        public boolean isPDFWithDataLengthID0()
        {
            try
            {
                // Reads the same id 0x43 that setPDFWithDataLengthID0 writes.
                return SettingsCodec.getBoolean(handle, (byte) 0x4C, Pdf417Constants.PDF_WITH_DATA_LENGTH_ID0);

            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.isPDFWithDataLengthID0:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.isPDFWithDataLengthID0: " + e.getMessage());
            }
        }

        /**
         * Enable or disable control header transmission
         * @param value
         *            true enables, false disables
         */
        public void setControlHeaderTransmission(boolean value)
        {
            try 
            {
                // Id 0x58 is the highest single-byte id below the 0xC0 range in either constants
                // class for group 0x4C.
                SettingsCodec.setBoolean(handle, (byte) 0x4C, Pdf417Constants.CONTROL_HEADER_TRANSMISSION, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.setControlHeaderTransmission:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.setControlHeaderTransmission: " + e.getMessage());
            }
        }

        /**
         * Queries to see if Control Header Transmission code type is enabled
         * @return true:Enables, false:Disables
         * */
        public boolean isControlHeaderTransmission()
        {
            try
            {
                // Shares the CONTROL_HEADER_TRANSMISSION constant with the setter, so the pair
                // stays in step if the id changes.
                return SettingsCodec.getBoolean(handle, (byte) 0x4C, Pdf417Constants.CONTROL_HEADER_TRANSMISSION);

            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.isControlHeaderTransmission:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.isControlHeaderTransmission: " + e.getMessage());
            }
        }

        /**
         * Sets the code mark.
         * @param value
         *            the new code mark
         */
        public void setCodeMark(String value)
        {
            try
            {
                // Code mark id 0x48 here and 0x49 for MicroPdf417 keep the two marks apart in the
                // shared group.
                SettingsCodec.setCodeMark(handle, (byte) 0x4C, Pdf417Constants.CODE_MARK, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.setCodeMark:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Gets the code mark.
         * @return the code mark
         */
        public String getCodeMark()
        {
            try
            {
                // Returns the code mark string exactly as SettingsCodec decodes it.
                return SettingsCodec.getCodeMark(handle, (byte) 0x4C, Pdf417Constants.CODE_MARK);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.getCodeMark:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * Sets the user defined symbology id.
         *
         * @param value
         *            The new user defined symbology id.
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // Same 0 to 4 length bounds as the MicroPdf417 id; for example a three-character
                // id passes and reaches setSymbologyId below.
                SettingsCodec.checkLength(value, 0, 4, "Pdf417.UserDefinedSymbologyId");

                SettingsCodec.setSymbologyId(handle, (byte) 0x4C, Pdf417Constants.USER_DEFINED_SYMBOLOGY_ID, value);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.setUserDefinedSymbologyId:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Gets the user defined symbology id.
         * @return the user defined symbology id
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Reads id 0xC0, one below MicroPdf417's 0xC1 in the same group.
                return SettingsCodec.getSymbologyId(handle, (byte) 0x4C, Pdf417Constants.USER_DEFINED_SYMBOLOGY_ID);
            }
            catch (RemoteException e)
            {
                throw new ScannerException(-10, "Failed on Pdf417.getUserDefinedSymbologyId:" + e.getMessage());
            }
            catch (JSONException e)
            {
                throw new ScannerException(-11, "Failed on Pdf417.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        // Parameter ids within group 0x4C, which Pdf417 shares with MicroPdf417
        private class Pdf417Constants
        {
            public final static byte ENABLED = 0x40;
            public final static byte MACRO_PDF_BUFFERED = 0x41;
            public final static byte PDF_WITH_DATA_LENGTH_ID0 = 0x43;
            public final static byte CODE_MARK = 0x48;
            public final static byte CONTROL_HEADER_TRANSMISSION = 0x58;
            /**
             * Equals MsiConstants.USER_DEFINED_SYMBOLOGY_ID; the two stay apart only because Msi
             * writes to group 0x46.
             */
            public final static byte USER_DEFINED_SYMBOLOGY_ID = (byte)0xC0;
        }
    }
}
