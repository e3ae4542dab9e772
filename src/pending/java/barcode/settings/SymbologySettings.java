/*
 * Groups settings helpers for one scanner device, each created with the same device handle string.
 * Every getter and setter in the inner helpers passes a symbology byte and a property byte to a
 * static SettingsCodec read or write method, with the handle stored at construction. Remote call
 * failures are rethrown as ScannerException with code -10 and JSON failures with -11, and the
 * failing method's name goes into the message. The helpers cache nothing, so each call goes back
 * to SettingsCodec. resetFactoryDefault sends a single reset for the whole device through the same
 * handle.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * The constructor has no access modifier, so only code in barcode.settings can build this object.
 * All helper fields are final, so the set of helpers is fixed once construction ends.
 */
public class SymbologySettings{
    /**
     * The one handle shared by everything here. Each inner helper keeps its own copy of this
     * reference, so assigning a new value to this field later would not change what those helpers
     * send.
     */
    private String deviceHandle;
    /**
     * Each of the 36 public final fields holds one settings helper, created in the constructor
     * with this instance's device handle. Callers reach a symbology's settings through these
     * fields. Go by the declared type of each field to know which helper it holds.
     */
    public final CodabarSettings aztecSettings;
    public final CodablockASettings settingsCodec;
    public final CodablockFSettings barcodeSettings;
    public final Code11Settings code11;
    public final Code128Settings scannerError;
    public final Standard2Of5Settings codabar;
    public final Code39Settings codabarSettings;
    public final Code93Settings codabarSettings2;
    public final DatamatrixSettings datamatrix;
    public final Interleaved2Of5Settings composite;
    public final Matrix2Of5Settings aztecSettings2;
    public final MaxicodeSettings dataMatrixSettings;
    public final MicroPdf417Settings intelligentMail;
    public final MsiSettings code112;
    public final Pdf417Settings code16k;
    public final PlesseySettings ean13;
    public final QrCodeSettings ean;
    public final Gs1DataBarOmniDirectionalSettings aztec;
    public final Gs1DataBarExpandedSettings pdf417;
    public final Gs1DataBarLimitedSettings qr;
    public final TelepenSettings settingsV;
    public final Gs1CompositeSettings microQr;
    public final EanUpcSettings dataMatrix;
    public final AustralianPostSettings codabar2;
    public final AztecSettings code39;
    public final BpoSettings code93;
    public final CanadaPostSettings code128;
    public final DutchPostSettings codablock;
    public final InfomailSettings dotCode;
    public final IntelligentMailSettings maxiCode;
    public final JapanPostSettings microPdf;
    /**
     * The last five fields hold the inner classes defined below. They are non-static, so each
     * instance also carries an implicit reference to this enclosing SymbologySettings.
     */
    public final PlanetSymbology chinaPost;
    public final PostnetSymbology koreaPost;
    public final SwedenPostSymbology japanPost;
    public final Tlc39Symbology dotCode2;
    public final HanXinSymbology hanXin;

    /**
     * Assigns every final field exactly once, which Java requires for the class to compile. The
     * handle is not checked, so a null or empty handle is stored and handed to every helper
     * unchanged.
     */
    SymbologySettings(String deviceHandle){
        this.deviceHandle = deviceHandle;
        // This first helper receives the parameter and the others read this.deviceHandle. Both
        // name the same reference, because the field was assigned on the line above.
        aztecSettings = new CodabarSettings(deviceHandle);
        settingsCodec= new CodablockASettings(this.deviceHandle);
        barcodeSettings = new CodablockFSettings(this.deviceHandle);
        code11= new Code11Settings(this.deviceHandle);
        scannerError = new Code128Settings(this.deviceHandle);
        codabar = new Standard2Of5Settings(this.deviceHandle);
        codabarSettings = new Code39Settings(this.deviceHandle);
        codabarSettings2 = new Code93Settings(this.deviceHandle);
        datamatrix = new DatamatrixSettings(this.deviceHandle);
        composite = new Interleaved2Of5Settings(this.deviceHandle);
        aztecSettings2 = new Matrix2Of5Settings(this.deviceHandle);
        dataMatrixSettings = new MaxicodeSettings(this.deviceHandle);
        intelligentMail = new MicroPdf417Settings(this.deviceHandle);
        code112 =new MsiSettings(this.deviceHandle);
        code16k = new Pdf417Settings(this.deviceHandle);
        ean13 = new PlesseySettings(this.deviceHandle);
        ean  = new QrCodeSettings(this.deviceHandle);
        aztec = new Gs1DataBarOmniDirectionalSettings(this.deviceHandle);
        pdf417 = new Gs1DataBarExpandedSettings(this.deviceHandle);
        qr = new Gs1DataBarLimitedSettings(this.deviceHandle);
        settingsV = new TelepenSettings(this.deviceHandle);
        microQr = new Gs1CompositeSettings(this.deviceHandle);
        dataMatrix = new EanUpcSettings(this.deviceHandle);
        codabar2 = new AustralianPostSettings(this.deviceHandle);
        code39 = new AztecSettings(this.deviceHandle);
        code93= new BpoSettings(this.deviceHandle);
        code128=  new CanadaPostSettings(this.deviceHandle);
        codablock = new DutchPostSettings (this.deviceHandle);
        dotCode = new InfomailSettings(this.deviceHandle);
        maxiCode = new IntelligentMailSettings(this.deviceHandle);
        microPdf = new JapanPostSettings(this.deviceHandle);
        // Inner helpers are created here with this instance as their enclosing object, and they
        // get the handle explicitly rather than reading it from the outer field.
        chinaPost = new PlanetSymbology(this.deviceHandle);
        koreaPost = new PostnetSymbology(this.deviceHandle);
        japanPost = new SwedenPostSymbology(this.deviceHandle);
        dotCode2 = new Tlc39Symbology(this.deviceHandle);
        hanXin  = new HanXinSymbology(this.deviceHandle);

    }


    /**
     * Resets the setting values of the reader to the factory default configuration.
     * @throws ScannerException
     */
    public void resetFactoryDefault()
    {
        // Makes one SettingsCodec.reset call for the device as a whole, not per symbology, and
        // passes the two byte arguments through unchanged. None of the five helpers below cache
        // values, so their later getters report whatever SettingsCodec then returns.
        try
        {
            SettingsCodec.reset(deviceHandle, (byte) 64, (byte) 6);

        }
        catch(ScannerException ex)
        {
            // A ScannerException from the reset is rewrapped with code -10 and a prefixed message.
            // The caller sees -10 whatever code the inner exception carried, and only its message
            // text is kept.
            throw new ScannerException(-10,"Failed on ResetFactoryDefault: " + ex.getMessage());

        }
        catch(Exception e)
        {
            // Every other exception, RemoteException and JSONException included, becomes code -11.
            // ScannerException is caught first, so this general branch never handles it.
            throw new ScannerException(-11,"Failed on ResetFactoryDefault: " + e.getMessage());
        }
    }


    /**
     * Reads and writes HanXin settings under symbology code 90. Each method makes exactly one
     * SettingsCodec call with the stored handle, the code 90 and a property byte from
     * HanXinConstants. It then turns RemoteException into ScannerException -10 and JSONException
     * into -11, so two successive reads both reach SettingsCodec.
     */
    public class HanXinSymbology{


        /**
         * Set once by the constructor and never reassigned in this class. It matches the enclosing
         * instance's handle at the moment the helper was built.
         */
        private String handle;

        /**
         * Package-private, so only code in barcode.settings, in practice the enclosing
         * constructor, creates it. The handle is stored without any check.
         */
        HanXinSymbology(String handle)
        {
            this.handle = handle;

        }

        /**
         * Returns the HanXin Enabled setting 90,64
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isEnabled(){
            try
            {
                // The boolean comes straight from readBoolean with no conversion or default. A
                // failure surfaces only as one of the two rethrown exceptions below.
                return SettingsCodec.readBoolean(this.handle, (byte) 90, HanXinConstants.ENABLED);
            }
            catch(RemoteException ex)
            {
                // Remote call failures become ScannerException code -10. The message names both
                // the helper and the method, so a caller can tell which property failed.
                throw new ScannerException(-10,"Failed on HanXin.isEnabled:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                // Parse failures map to -11. Any other exception type thrown by readBoolean is not
                // caught here and reaches the caller unchanged.
                throw new ScannerException(-11,"Failed on HanXin.isEnabled: " + ex.getMessage());
            }
        }
        /**
         * Returns the HanXin codemark 90,72
         * @return  String
         * @throws ScannerException
         *
         */
        public String getCodeMark()
        {
            try
            {
                // The literal 72 has the same value as HanXinConstants.CODE_MARK, so this read
                // addresses the property that setCodeMark writes.
                return SettingsCodec.readString(this.handle, (byte) 90, (byte) 72);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on HanXin.getCodeMark:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on HanXin.getCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Returns the HanXin UserDefinedSymbologyId 90,-64
         * @return  String
         * @throws ScannerException
         *
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Uses readUserDefinedId rather than readString for this property. The property
                // byte -64 fits the signed byte range of -128 to 127, so the constant needs no
                // cast.
                return SettingsCodec.readUserDefinedId(this.handle, (byte) 90, HanXinConstants.USER_DEFINED_SYMBOLOGY_ID);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on HanXin.getUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on HanXin.getUserDefinedSymbologyId: " + ex.getMessage());
            }
        }
        //setter methods
        /**
         * Sets the HanXin Enabled setting 90,64
         * @param value Enabled
         * @throws ScannerException
         *
         */
        public void setEnable(boolean value)
        {
            try
            {
                // The value is passed as is. Because the method returns nothing, the only sign of
                // success is that no exception is thrown.
                SettingsCodec.writeBoolean(this.handle, (byte) 90, HanXinConstants.ENABLED, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on HanXin.setEnable:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on HanXin.setEnable: " + ex.getMessage());
            }
        }
        /**
         * Sets the HanXin codemark 90,72
         * @param value codemark
         * @throws ScannerException
         *
         */
        public void setCodeMark(String value)
        {
            try
            {
                // Unlike the user defined ID setter below, this one makes no length or content
                // check. Whatever string is given, null included, goes to writeString.
                SettingsCodec.writeString(this.handle, (byte) 90, HanXinConstants.CODE_MARK, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on HanXin.setCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on HanXin.setCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Sets the HanXin UserDefinedSymbologyId 90,-64 (0 to 4 characters)
         * @param value UserDefinedSymbologyId
         * @throws ScannerException
         *
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // Validation runs inside the try and before the write, so if it throws,
                // writeUserDefinedId is never reached and nothing is sent. The bounds passed are 0
                // and 4. An exception it throws that is neither RemoteException nor JSONException
                // escapes unwrapped.
                SettingsCodec.validateString(value, 0, 4, "HanXin.UserDefinedSymbologyId");
                // Uses writeUserDefinedId, the write counterpart of the reader in
                // getUserDefinedSymbologyId, with the same code 90 and property -64, so a value
                // written here is what that getter reads back.
                SettingsCodec.writeUserDefinedId(this.handle, (byte) 90, HanXinConstants.USER_DEFINED_SYMBOLOGY_ID, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on HanXin.setUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on HanXin.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * Property bytes for HanXin. All five helpers in this file use the same values 64, 72 and
         * -64 for enabled, code mark and user defined ID, and only the symbology byte differs
         * between them.
         */
        private class HanXinConstants
        {
            public static final byte ENABLED = 64;
            public static final byte CODE_MARK = 72;
            public static final byte USER_DEFINED_SYMBOLOGY_ID = -64;
        }
    }

    /**
     * Follows the HanXin pattern under symbology code 78 and adds two properties: a boolean
     * linear-only transmit mode and an int ECI security value. setECISecurity is the only setter
     * in this file that checks a numeric range.
     */
    public class Tlc39Symbology{



        /**
         * Set once by the constructor to the enclosing instance's handle and never reassigned.
         */
        private String handle;

        Tlc39Symbology(String handle)
        {
            this.handle = handle;

        }

        /**
         * Returns the Tlc39 Enabled setting 78,64
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isEnabled(){
            try
            {
                // Reads the enabled flag for code 78. The property byte 64 is the same one the
                // other helpers use for their own enabled flags.
                return SettingsCodec.readBoolean(this.handle, (byte) 78, Tlc39Constants.ENABLED);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.isEnabled:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.isEnabled: " + ex.getMessage());
            }
        }
        /**
         * Returns the Tlc39 linear_only 78,68
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isLinearOnlyXmitMode(){
            try
            {
                // Property 68 is read with the same readBoolean used for the enabled flag. The two
                // flags are stored separately, and neither getter consults the other.
                return SettingsCodec.readBoolean(this.handle, (byte) 78, Tlc39Constants.LINEAR_ONLY_XMIT_MODE);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.isLinearOnlyXmitMode:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.isLinearOnlyXmitMode: " + ex.getMessage());
            }
        }
        /**
         * Returns the Tlc39 secure 78,71
         * @return  int
         * @throws ScannerException
         *
         */
        public  int getECISecurity(){
            try
            {
                // readInt's result is returned without a range check. The 0 to 100 bounds are
                // applied only in setECISecurity, on the write path.
                return SettingsCodec.readInt(this.handle, (byte) 78, Tlc39Constants.ECI_SECURITY);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.getECISecurity:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.getECISecurity: " + ex.getMessage());
            }
        }

        /**
         * Returns the Tlc39 codemark 78,72
         * @return  String
         * @throws ScannerException
         *
         */
        public String getCodeMark()
        {
            try
            {
                // Reads property 72 for code 78, the same slot setCodeMark writes below.
                return SettingsCodec.readString(this.handle, (byte) 78, Tlc39Constants.CODE_MARK);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.getCodeMark:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.getCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Returns the Tlc39 UserDefinedSymbologyId 78,-64
         * @return  String
         * @throws ScannerException
         *
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Read through the user defined ID reader rather than the generic string reader,
                // matching the writer used by setUserDefinedSymbologyId.
                return SettingsCodec.readUserDefinedId(this.handle, (byte) 78, Tlc39Constants.USER_DEFINED_SYMBOLOGY_ID);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.getUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.getUserDefinedSymbologyId: " + ex.getMessage());
            }
        }
        //setter methods
        /**
         * Sets the Tlc39 Enabled setting 78,64
         * @param value Enabled
         * @throws ScannerException
         *
         */
        public void setEnable(boolean value)
        {
            try
            {
                // Writes only the enabled flag. The linear-only mode and the other properties keep
                // whatever values they had.
                SettingsCodec.writeBoolean(this.handle, (byte) 78, Tlc39Constants.ENABLED, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.setEnable:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.setEnable: " + ex.getMessage());
            }
        }
        /**
         * Sets the  Tlc39 linear_only 78,68
         * @param value linear_only
         * @throws ScannerException
         *
         */
        public void setLinearOnlyXmitMode(boolean value)
        {
            try
            {
                // Writes property 68 independently of ENABLED. Neither setter reads or changes the
                // other's flag.
                SettingsCodec.writeBoolean(this.handle, (byte) 78, Tlc39Constants.LINEAR_ONLY_XMIT_MODE, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.setLinearOnlyXmitMode:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.setLinearOnlyXmitMode: " + ex.getMessage());
            }
        }
        /**
         * Sets the Tlc39 secure 78,71 0 100
         * @param value Secure
         * @throws ScannerException
         *
         */
        public  void setECISecurity(int value){
            try
            {
                // Validation comes before writeInt, with bounds 0 and 100. If validateRange throws
                // for a value such as 150, the write is never made. The label string identifies
                // the property for whatever message the validator builds.
                SettingsCodec.validateRange(value, 0, 100, "Tlc39.ECISecurity");
                // Reached only when validateRange returns normally. It writes the int as is to
                // property 71 of code 78.
                SettingsCodec.writeInt(this.handle, (byte) 78, Tlc39Constants.ECI_SECURITY, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.setECISecurity:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.setECISecurity: " + ex.getMessage());
            }
        }

        /**
         * Sets the Tlc39 codemark 78,72
         * @param value codemark
         * @throws ScannerException
         *
         */
        public void setCodeMark(String value)
        {
            try
            {
                // No check on the code mark, so null or any length goes to writeString unchanged.
                SettingsCodec.writeString(this.handle, (byte) 78, Tlc39Constants.CODE_MARK, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.setCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.setCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Sets the Tlc39 UserDefinedSymbologyId 78,-64 (0 to 4 characters)
         * @param value UserDefinedSymbologyId
         * @throws ScannerException
         *
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // The length check with bounds 0 and 4 runs before the write. The label passed
                // identifies this helper and property if the check fails.
                SettingsCodec.validateString(value, 0, 4, "Tlc39.UserDefinedSymbologyId");
                // Same property byte -64 as the getter above, so the getter reads back what this
                // call writes.
                SettingsCodec.writeUserDefinedId(this.handle, (byte) 78, Tlc39Constants.USER_DEFINED_SYMBOLOGY_ID, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Tlc39.setUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Tlc39.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * LINEAR_ONLY_XMIT_MODE 68 and ECI_SECURITY 71 appear only in this helper among the five
         * in this file. The other three bytes match those of every other helper.
         */
        private class Tlc39Constants
        {
            public static final byte ENABLED = 64;
            public static final byte LINEAR_ONLY_XMIT_MODE = 68;
            public static final byte ECI_SECURITY = 71;
            public static final byte CODE_MARK = 72;
            public static final byte USER_DEFINED_SYMBOLOGY_ID = -64;
        }
    }

    /**
     * Helper for symbology code 55 with only the three properties that all five helpers share:
     * enabled, code mark and user defined ID. It has no check-digit or mode flags.
     */
    public class SwedenPostSymbology{


        /**
         * Set once from the enclosing instance's handle. Every call below passes it unchanged.
         */
        private String handle;

        SwedenPostSymbology(String handle)
        {
            this.handle = handle;

        }

        /**
         * Returns the Swedenpost Enabled setting 55,64
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isEnabled(){
            try
            {
                // Single readBoolean call for code 55. The result is returned as received.
                return SettingsCodec.readBoolean(this.handle, (byte) 55, SwedenPostConstants.ENABLED);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on SwedenPost.isEnabled:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on SwedenPost.isEnabled: " + ex.getMessage());
            }
        }
        /**
         * Returns the Swedenpost codemark 55,72
         * @return  String
         * @throws ScannerException
         *
         */
        public String getCodeMark()
        {
            try
            {
                // Reads the code mark string for code 55 with no trimming or null handling here.
                return SettingsCodec.readString(this.handle, (byte) 55, SwedenPostConstants.CODE_MARK);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on SwedenPost.getCodeMark:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on SwedenPost.getCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Returns the SwedenPost UserDefinedSymbologyId 55,-64
         * @return  String
         * @throws ScannerException
         *
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Goes through the dedicated user defined ID reader, which is also paired with the
                // writer in setUserDefinedSymbologyId below.
                return SettingsCodec.readUserDefinedId(this.handle, (byte) 55, SwedenPostConstants.USER_DEFINED_SYMBOLOGY_ID);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on SwedenPost.getUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on SwedenPost.getUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * Sets the SwedenPost Enabled setting 55,64
         * @param value Enabled
         * @throws ScannerException
         *
         */
        public void setEnable(boolean value)
        {
            try
            {
                // Writes the enabled flag only. This helper has no other boolean property.
                SettingsCodec.writeBoolean(this.handle, (byte) 55, SwedenPostConstants.ENABLED, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on SwedenPost.setEnable:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on SwedenPost.setEnable: " + ex.getMessage());
            }
        }

        /**
         * Sets the SwedenPost codemark 55,72
         * @param value codemark
         * @throws ScannerException
         *
         */
        public void setCodeMark(String value)
        {
            try
            {
                // Passes the string through without validation, unlike the user defined ID setter.
                SettingsCodec.writeString(this.handle, (byte) 55, SwedenPostConstants.CODE_MARK, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on SwedenPost.setCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on SwedenPost.setCodeMark: " + ex.getMessage());
            }
        }

        /**
         * Sets the SwedenPost UserDefinedSymbologyId 55,-64 (0 to 4 characters)
         * @param value UserDefinedSymbologyId
         * @throws ScannerException
         *
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // Checked before the write with bounds 0 and 4. If the check throws, the device is
                // not touched.
                SettingsCodec.validateString(value, 0, 4, "SwedenPost.UserDefinedSymbologyId");
                // Writes only when the check above returned normally, using code 55 and property
                // -64.
                SettingsCodec.writeUserDefinedId(this.handle, (byte) 55, SwedenPostConstants.USER_DEFINED_SYMBOLOGY_ID, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on SwedenPost.setUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on SwedenPost.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * Property bytes identical to those of HanXinConstants. Only the symbology byte 55 used in
         * the calls sets this helper apart.
         */
        private class SwedenPostConstants
        {
            public static final byte ENABLED = 64;
            public static final byte CODE_MARK = 72;
            public static final byte USER_DEFINED_SYMBOLOGY_ID = -64;
        }
    }

    /**
     * Helper for symbology code 48. Besides the three shared properties it has a transmit check
     * digit flag at property 84, the same byte PlanetSymbology uses for its own flag.
     */
    public class PostnetSymbology{


        /**
         * Set once from the enclosing instance's handle and never reassigned.
         */
        private String handle;

        PostnetSymbology(String handle)
        {
            this.handle = handle;

        }

        /**
         * Returns the Postnet Enabled setting 48,64
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isEnabled(){
            try
            {
                // Reads the enabled flag for code 48 and returns it unchanged.
                return SettingsCodec.readBoolean(this.handle, (byte) 48, PostnetConstants.ENABLED);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.isEnabled:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.isEnabled: " + ex.getMessage());
            }
        }
        /**
         * Returns the Postnet transmit_CD 48,84
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isTransmitCheckDigit(){
            try
            {
                // Reads property 84 for code 48 as a boolean, independently of the enabled flag.
                return SettingsCodec.readBoolean(this.handle, (byte) 48, PostnetConstants.TRANSMIT_CHECK_DIGIT);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.isTransmitCheckDigit:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.isTransmitCheckDigit: " + ex.getMessage());
            }
        }
        /**
         * Returns the Postnet codemark 48,72
         * @return  String
         * @throws ScannerException
         *
         */
        public String getCodeMark()
        {
            try
            {
                // Reads the code mark for code 48, the slot setCodeMark writes.
                return SettingsCodec.readString(this.handle, (byte) 48, PostnetConstants.CODE_MARK);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.getCodeMark:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.getCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Returns the Postnet UserDefinedSymbologyId 48,-64
         * @return  String
         * @throws ScannerException
         *
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Uses the dedicated user defined ID reader, which is paired with
                // writeUserDefinedId in the setter below.
                return SettingsCodec.readUserDefinedId(this.handle, (byte) 48, PostnetConstants.USER_DEFINED_SYMBOLOGY_ID);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.getUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.getUserDefinedSymbologyId: " + ex.getMessage());
            }
        }
        //setter methods
        /**
         * Sets the Postnet Enabled setting 48,64
         * @param value Enabled
         * @throws ScannerException
         *
         */
        public void setEnable(boolean value)
        {
            try
            {
                // Writes only the enabled flag. The check digit flag is left as it was.
                SettingsCodec.writeBoolean(this.handle, (byte) 48, PostnetConstants.ENABLED, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.setEnable:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.setEnable: " + ex.getMessage());
            }
        }
        /**
         * Sets the Postnet transmit_CD 48,84
         * @param value transmit_CD
         * @throws ScannerException
         *
         */
        public void setTransmitCheckDigit(boolean value)
        {
            try
            {
                // Writes property 84 alone. Enabling or disabling the symbology does not go
                // through this call.
                SettingsCodec.writeBoolean(this.handle, (byte) 48, PostnetConstants.TRANSMIT_CHECK_DIGIT, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.setTransmitCheckDigit:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.setTransmitCheckDigit: " + ex.getMessage());
            }
        }
        /**
         * Sets the Postnet codemark 48,72
         * @param value codemark
         * @throws ScannerException
         *
         */
        public void setCodeMark(String value)
        {
            try
            {
                // No validation, so the value goes to writeString as given.
                SettingsCodec.writeString(this.handle, (byte) 48, PostnetConstants.CODE_MARK, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.setCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.setCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Sets the Postnet UserDefinedSymbologyId 48,-64 (0 to 4 characters)
         * @param value UserDefinedSymbologyId
         * @throws ScannerException
         *
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // Length check with bounds 0 and 4 runs first, so a value that makes it throw is
                // never written.
                SettingsCodec.validateString(value, 0, 4, "Postnet.UserDefinedSymbologyId");
                // Reached only after the check returns, writing to property -64 of code 48.
                SettingsCodec.writeUserDefinedId(this.handle, (byte) 48, PostnetConstants.USER_DEFINED_SYMBOLOGY_ID, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Postnet.setUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Postnet.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * Adds TRANSMIT_CHECK_DIGIT 84 to the three property bytes shared by every helper in this
         * file.
         */
        private class PostnetConstants
        {
            public static final byte ENABLED = 64;
            public static final byte CODE_MARK = 72;
            public static final byte TRANSMIT_CHECK_DIGIT = 84;
            public static final byte USER_DEFINED_SYMBOLOGY_ID = -64;
        }
    }

    /**
     * Helper for symbology code 49 with the same four properties as PostnetSymbology: enabled,
     * transmit check digit, code mark and user defined ID. The two differ only in the symbology
     * byte and the helper name used in error messages.
     */
    public class PlanetSymbology{



        /**
         * Set once from the enclosing instance's handle. Each call below passes it to
         * SettingsCodec.
         */
        private String handle;

        PlanetSymbology(String handle)
        {
            this.handle = handle;

        }


        /**
         * Returns the Planet Enabled setting 49,64
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isEnabled(){
            try
            {
                // Reads the enabled flag for code 49 and returns it without conversion.
                return SettingsCodec.readBoolean(this.handle, (byte) 49, PlanetConstants.ENABLED);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.isEnabled:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.isEnabled: " + ex.getMessage());
            }
        }
        /**
         * Returns the Planet transmit_CD 49,84
         * @return  boolean
         * @throws ScannerException
         *
         */
        public  boolean isTransmitCheckDigit(){
            try
            {
                // Property 84 for code 49. The byte is the same as Postnet's, but it is paired
                // here with symbology 49.
                return SettingsCodec.readBoolean(this.handle, (byte) 49, PlanetConstants.TRANSMIT_CHECK_DIGIT);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.isTransmitCheckDigit:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.isTransmitCheckDigit: " + ex.getMessage());
            }
        }
        /**
         * Returns the Planet codemark 49,72
         * @return  String
         * @throws ScannerException
         *
         */
        public String getCodeMark()
        {
            try
            {
                // Reads the code mark string for code 49, the slot setCodeMark writes.
                return SettingsCodec.readString(this.handle, (byte) 49, PlanetConstants.CODE_MARK);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.getCodeMark:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.getCodeMark: " + ex.getMessage());
            }
        }
        /**
         * Returns the Planet UserDefinedSymbologyId 49,-64
         * @return  String
         * @throws ScannerException
         *
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                // Dedicated user defined ID reader, matching the writer used by
                // setUserDefinedSymbologyId.
                return SettingsCodec.readUserDefinedId(this.handle, (byte) 49, PlanetConstants.USER_DEFINED_SYMBOLOGY_ID);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.getUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch (JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.getUserDefinedSymbologyId: " + ex.getMessage());
            }
        }
        //setter methods
        /**
         * Sets the Planet Enabled setting 49,64
         * @param value Enabled
         * @throws ScannerException
         *
         */
        public void setEnable(boolean value)
        {
            try
            {
                // Writes only the enabled flag for code 49.
                SettingsCodec.writeBoolean(this.handle, (byte) 49, PlanetConstants.ENABLED, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.setEnable:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.setEnable: " + ex.getMessage());
            }
        }
        /**
         * Sets the Planet transmit_CD 49,84
         * @param value transmit_CD
         * @throws ScannerException
         *
         */
        public void setTransmitCheckDigit(boolean value)
        {
            try
            {
                // Writes property 84 alone and does not touch the enabled flag.
                SettingsCodec.writeBoolean(this.handle, (byte) 49, PlanetConstants.TRANSMIT_CHECK_DIGIT, value);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.setTransmitCheckDigit:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.setTransmitCheckDigit: " + ex.getMessage());
            }
        }
        /**
         * Sets the Planet codemark 49,72
         * @param value codemark
         * @throws ScannerException
         *
         */
        public void setCodeMark(String value)
        {
            try
            {
                // The string is written without any check.
                SettingsCodec.writeString(this.handle, (byte) 49, PlanetConstants.CODE_MARK, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.setCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.setCodeMark: " + ex.getMessage());
            }
        }

        /**
         * Sets the Planet UserDefinedSymbologyId 49,-64 (0 to 4 characters)
         * @param value UserDefinedSymbologyId
         * @throws ScannerException
         *
         */
        public void setUserDefinedSymbologyId(String value)
        {
            try
            {
                // Validation with bounds 0 and 4 comes before the write. If it throws, nothing is
                // sent, and an exception type other than the two caught below propagates
                // unwrapped.
                SettingsCodec.validateString(value, 0, 4, "Planet.UserDefinedSymbologyId");
                // Runs only after validation returns, writing to property -64 of code 49.
                SettingsCodec.writeUserDefinedId(this.handle, (byte) 49, PlanetConstants.USER_DEFINED_SYMBOLOGY_ID, value);

            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,"Failed on Planet.setUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,"Failed on Planet.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * Same four property bytes as PostnetConstants. Planet and Postnet settings are kept apart
         * only by the symbology byte 49 versus 48.
         */
        private class PlanetConstants
        {
            public static final byte ENABLED = 64;
            public static final byte CODE_MARK = 72;
            public static final byte TRANSMIT_CHECK_DIGIT = 84;
            public static final byte USER_DEFINED_SYMBOLOGY_ID = -64;
        }
    }


}
