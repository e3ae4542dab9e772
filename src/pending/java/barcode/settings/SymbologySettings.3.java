package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * This class provides the settings for the bar code systems available in the device.
 * The typical method has the setting and getting options for the property.
 */
@SuppressWarnings("unused")
public class SymbologySettings {

    /**
     * One configurator per symbology. The fields are final, so each reference stays fixed once the
     * enclosing object has been built.
     */
    public final CodablockASettings codablockA;
    public final CodablockFSettings codablockF;
    public final Code11Settings code11;
    public final Code128Settings code128;
    public final Code39Settings code39;
    public final Code93Settings code93;
    public final CodabarSettings codabar;
    public final Standard2Of5Settings standard2Of5;
    public final Matrix2Of5Settings matrix2Of5;
    public final Interleaved2Of5Settings interleaved2Of5;
    public final AztecSettings aztec;
    public final MaxicodeSettings maxicode;
    public final DatamatrixSettings datamatrix;
    public final IntelligentMail4StateSettings intelligentMail4State;
    public final MicroPdf417Settings microPdf417;
    public final MsiSettings msi;
    public final PlesseySettings plessey;
    public final Pdf417Settings pdf417;
    public final Code16kSettings code16k;
    public final TelepenSettings telepen;
    public final QrCodeSettings qrCode;
    public final MicroQrSettings microQr;
    public final EanUpcSettings eanUpc;
    public final Gs1DataBarLimitedSettings gs1DataBarLimited;
    public final Gs1DataBarOmniDirectionalSettings gs1DataBarOmniDirectional;

    private String deviceHandle;

    /**
     * Configurator for the EAN/UPC bar code settings.
     */
    public class EanUpcSettings {

        /**
         * Passed unchanged as the first argument of every SettingsCodec call made through this
         * configurator. All of the EAN/UPC reads and writes go through it.
         */
        private String handle;

        EanUpcSettings(String handle) {
            this.handle = handle;
        }

        /**
         * Set the UPC-A number system transmission
         *
         * This setting allows to transmit the UPC-A number system
         *
         * @param state if true the number system is transmit
         */
        public void setUPCANumberSystemTransmission(boolean state) {
            try {
                // Every accessor in this class passes the same group byte 75, followed by a
                // setting code from SymbolCodes. A getter and its matching setter must name the
                // same code, or the value written would not be the one read back.
                SettingsCodec.setBooleanValue(handle, (byte) 75, SymbolCodes.UPCA_NUMBER_SYSTEM_TX, state);
            } catch (RemoteException e) {
                // Both failure kinds are rethrown as ScannerException, which has to be unchecked
                // since none of these methods declares it. Code -10 marks a failed remote call and
                // -11 a JSON failure, and callers can tell the two apart only by this number.
                throw new ScannerException(-10, "Failed on EanUpc.setUPCANumberSystemTransmission:" + e.getMessage());
            } catch (JSONException e) {
                // If the caught exception carries no message, string concatenation appends the
                // text "null" after the method name.
                throw new ScannerException(-11, "Failed on EanUpc.setUPCANumberSystemTransmission: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-A user defined symbology ID
         *
         * The value is validated before it is sent.
         *
         * @param sym the user defined symbology ID
         */
        public void setUPCAUserDefinedSymId(String sym) {
            try {
                // Validation runs before the write so that a rejected ID is never sent. Only
                // RemoteException and JSONException are caught here, so anything else the
                // validator throws reaches the caller unwrapped, not as a ScannerException.
                SettingsCodec.validateUserDefinedId(sym, 0, 4, "EanUpc.UPCAUserDefinedSymId");
                // User-defined IDs are written with setUserDefinedIdValue and read back with
                // getUserDefinedIdValue, not with the plain string calls used for code marks.
                SettingsCodec.setUserDefinedIdValue(handle, (byte) 75, SymbolCodes.UPCA_USER_SYM_ID, sym);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setUPCAUserDefinedSymId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setUPCAUserDefinedSymId: " + e.getMessage());
            }
        }

        /**
         * Get the add on digits count
         *
         * @return the add on digits count
         */
        public int getAddOnDigits() {
            try {
                // The count is returned as the codec delivers it, with no range check applied on
                // this side.
                return SettingsCodec.getIntValue(handle, (byte) 75, SymbolCodes.ADDON_DIGITS);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getAddOnDigits:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getAddOnDigits: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-A transmit as EAN-13
         *
         * This sets UPC-A transmission to EAN-13 mode.
         *
         * @param state if true the UPC-A is transmit as EAN-13
         */
        public void setUPCAXmitAsEan13(boolean state) {
            try {
                SettingsCodec.setBooleanValue(handle, (byte) 75, SymbolCodes.UPCA_XMIT_AS_EAN13, state);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setUPCAXmitAsEan13:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setUPCAXmitAsEan13: " + e.getMessage());
            }
        }

        /**
         * Get the add on security
         *
         * @return the add on security value
         */
        public int getAddOnSecurity() {
            try {
                return SettingsCodec.getIntValue(handle, (byte) 75, SymbolCodes.ADDON_SECURITY);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getAddOnSecurity:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getAddOnSecurity: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-E1 enable/disable
         *
         * This operation enable or disable the UPC-E1
         *
         * @param state if true the UPC-E1 is enabled
         */
        public void setEnableUPCE1(boolean state) {
            try {
                SettingsCodec.setBooleanValue(handle, (byte) 75, SymbolCodes.UPCE1_ENABLE, state);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setEnableUPCE1:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setEnableUPCE1: " + e.getMessage());
            }
        }

        /**
         * Return the EAN-13 code mark
         *
         * This method return the EAN-13 codemark value.
         *
         * @return the EAN-13 codemark value
         */
        public String getEan13CodeMark() {
            try {
                // The setting code EAN13_CODE_MARK is also 75, the same number as the group byte.
                // The two play different roles here, as the second and third arguments, and must
                // not be swapped.
                return SettingsCodec.getStringValue(handle, (byte) 75, SymbolCodes.EAN13_CODE_MARK);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getEan13CodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getEan13CodeMark: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-E check digit
         *
         * @param state if true compute check digit
         */
        public void setUPCECheckDigit(boolean state) {
            try {
                SettingsCodec.setBooleanValue(handle, (byte) 75, SymbolCodes.UPCE_CHECK_DIGIT, state);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setUPCECheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setUPCECheckDigit: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-13 user defined symbol ID
         *
         * @return EAN-13 user defined symbol ID
         */
        public String getEan13UserDefinedSymId() {
            try {
                return SettingsCodec.getUserDefinedIdValue(handle, (byte) 75, SymbolCodes.EAN13_USER_SYM_ID);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getEan13UserDefinedSymId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getEan13UserDefinedSymId: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-E code mark
         *
         * This method sets the code mark for UPC-E.
         *
         * @param codemark the new value
         */
        public void setUPCECodeMark(String codemark) {
            try {
                // Code marks are written through setCodeMarkValue but read in getUPCECodeMark
                // through getStringValue. Both calls use UPCE_CODE_MARK, so changing the code in
                // one place means changing it in the other as well.
                SettingsCodec.setCodeMarkValue(handle, (byte) 75, SymbolCodes.UPCE_CODE_MARK, codemark);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setUPCECodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setUPCECodeMark: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-8 code mark
         *
         * This method retrieve the code mark used for EAN-8 codes.
         *
         * @return the code mark used for EAN-8 codes
         */
        public String getEan8CodeMark() {
            try {
                return SettingsCodec.getStringValue(handle, (byte) 75, SymbolCodes.EAN8_CODE_MARK);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getEan8CodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getEan8CodeMark: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-E enable/disable
         *
         * This method enable or disable UPC-E code
         *
         * @param state if true the code is enabled
         */
        public void setEnableUPCE(boolean state) {
            try {
                SettingsCodec.setBooleanValue(handle, (byte) 75, SymbolCodes.UPCE_ENABLE, state);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setEnableUPCE:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setEnableUPCE: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-8 user defined symbol ID
         *
         * This method retrieve the user defined symbol ID
         *
         * @return the user defined symbol ID
         */
        public String getEan8UserDefinedSymId() {
            try {
                return SettingsCodec.getUserDefinedIdValue(handle, (byte) 75, SymbolCodes.EAN8_USER_SYM_ID);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getEan8UserDefinedSymId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getEan8UserDefinedSymId: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-E number system transmission
         *
         * This method allows to transmit the UPC-E number system
         *
         * @param state if true the number system is transmit
         */
        public void setUPCENumberSystemTransmission(boolean state) {
            try {
                SettingsCodec.setBooleanValue(handle, (byte) 75, SymbolCodes.UPCE_NUMBER_SYSTEM_TX, state);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setUPCENumberSystemTransmission:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setUPCENumberSystemTransmission: " + e.getMessage());
            }
        }

        /**
         * Get the UPC-A code mark
         *
         * This method will return the code mark used for UPC-A codes.
         *
         * @return the UPC-A code mark
         */
        public String getUPCACodeMark() {
            try {
                return SettingsCodec.getStringValue(handle, (byte) 75, SymbolCodes.UPCA_CODE_MARK);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getUPCACodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getUPCACodeMark: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-E user defined symbol ID
         *
         * The value is validated before it is sent.
         *
         * @param sym the user defined symbol ID
         */
        public void setUPCEUserDefinedSymId(String sym) {
            try {
                // Same bounds, 0 and 4, and the same validate-then-write order as
                // setUPCAUserDefinedSymId, with this setting's own name passed to the validator.
                SettingsCodec.validateUserDefinedId(sym, 0, 4, "EanUpc.UPCEUserDefinedSymId");
                SettingsCodec.setUserDefinedIdValue(handle, (byte) 75, SymbolCodes.UPCE_USER_SYM_ID, sym);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setUPCEUserDefinedSymId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setUPCEUserDefinedSymId: " + e.getMessage());
            }
        }

        /**
         * Get the UPC-A user defined symbol ID
         *
         * @return the UPC-A user defined symbol ID
         */
        public String getUPCAUserDefinedSymId() {
            try {
                return SettingsCodec.getUserDefinedIdValue(handle, (byte) 75, SymbolCodes.UPCA_USER_SYM_ID);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getUPCAUserDefinedSymId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getUPCAUserDefinedSymId: " + e.getMessage());
            }
        }

        /**
         * Set the UPC-E transmit as UPC-A
         *
         * @param state if true UPC-E is transmit as UPC-A
         */
        public void setUPCEXmitAsUPCA(boolean state) {
            try {
                SettingsCodec.setBooleanValue(handle, (byte) 75, SymbolCodes.UPCE_XMIT_AS_UPCA, state);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.setUPCEXmitAsUPCA:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.setUPCEXmitAsUPCA: " + e.getMessage());
            }
        }

        /**
         * Get the UPC-E code mark
         *
         * This operation allows to check the UPC-E code mark
         *
         * @return the UPC-E code mark
         */
        public String getUPCECodeMark() {
            try {
                return SettingsCodec.getStringValue(handle, (byte) 75, SymbolCodes.UPCE_CODE_MARK);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getUPCECodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getUPCECodeMark: " + e.getMessage());
            }
        }

        /**
         * Get the UPC-E user defined symbol ID
         *
         * @return the UPC-E user defined symbol ID
         */
        public String getUPCEUserDefinedSymId() {
            try {
                return SettingsCodec.getUserDefinedIdValue(handle, (byte) 75, SymbolCodes.UPCE_USER_SYM_ID);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.getUPCEUserDefinedSymId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.getUPCEUserDefinedSymId: " + e.getMessage());
            }
        }

        /**
         * Get the 2 digit add on active state
         *
         * This method will indicate if the 2 digit add-on is active
         *
         * @return if the 2 digit add-on is active
         */
        public boolean isAddOn2DigitsActive() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.ADDON_2_DIGITS);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isAddOn2DigitsActive:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isAddOn2DigitsActive: " + e.getMessage());
            }
        }

        /**
         * Get the 5 digit add on active state
         *
         * This method will indicate if the 5 digit add-on is active
         *
         * @return if the 5 digit add-on is active
         */
        public boolean isAddOn5DigitsActive() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.ADDON_5_DIGITS);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isAddOn5DigitsActive:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isAddOn5DigitsActive: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-13 checkdigit
         *
         * This method will indicate if the EAN-13 checkdigit has to be computed
         *
         * @return if the EAN-13 checkdigit has to be computed
         */
        public boolean isEan13CheckDigit() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.EAN13_CHECK_DIGIT);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isEan13CheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isEan13CheckDigit: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-13 enable/disable
         *
         * @return if the EAN-13 is enabled
         */
        public boolean isEnableEan13() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.EAN13_ENABLE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isEnableEan13:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isEnableEan13: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-8 checkdigit
         *
         * This method will indicate if the EAN-8 checkdigit has to be computed
         *
         * @return if the EAN-8 checkdigit has to be computed
         */
        public boolean isEan8CheckDigit() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.EAN8_CHECK_DIGIT);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isEan8CheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isEan8CheckDigit: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-8 enable/disable
         *
         * @return if the EAN-8 is enabled
         */
        public boolean isEnableEan8() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.EAN8_ENABLE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isEnableEan8:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isEnableEan8: " + e.getMessage());
            }
        }

        /**
         * Get the EAN-8 transmit as EAN-13
         *
         * This method will indicate if the EAN-8 Transmission to EAN-13 mode is active
         *
         * @return if the EAN-8 transmission to EAN-13 mode is active
         */
        public boolean isEan8XmitAsEan13() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.EAN8_XMIT_AS_EAN13);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isEan8XmitAsEan13:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isEan8XmitAsEan13: " + e.getMessage());
            }
        }

        /**
         * Get if the GTIN is compliant
         *
         * @return if the GTIN is compliant
         */
        public boolean isGtinCompliant() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.GTIN_COMPLIANT);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isGtinCompliant:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isGtinCompliant: " + e.getMessage());
            }
        }

        /**
         * Get if the ISBN to EAN-13 conversion is active
         *
         * @return if the ISBN to EAN-13 conversion is active
         */
        public boolean isIsbnConversionForEan13() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.ISBN_CONVERSION);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isIsbnConversionForEan13:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isIsbnConversionForEan13: " + e.getMessage());
            }
        }

        /**
         * Get if the ISMN to EAN-13 conversion is active
         *
         * @return if the ISMN to EAN-13 conversion is active
         */
        public boolean isIsmnConversionForEan13() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.ISMN_CONVERSION);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isIsmnConversionForEan13:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isIsmnConversionForEan13: " + e.getMessage());
            }
        }

        /**
         * Get if the ISSN to EAN-13 conversion is active
         *
         * @return if the ISSN to EAN-13 conversion is active
         */
        public boolean isIssnConversionForEan13() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.ISSN_CONVERSION);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isIssnConversionForEan13:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isIssnConversionForEan13: " + e.getMessage());
            }
        }

        /**
         * Get if the UPC-A checkdigit has to be computed
         *
         * @return if the UPC-A checkdigit has to be computed
         */
        public boolean isUPCACheckDigit() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.UPCA_CHECK_DIGIT);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isUPCACheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isUPCACheckDigit: " + e.getMessage());
            }
        }

        /**
         * Get if the UPC-A enable/disable
         *
         * @return if the UPC-A is enabled
         */
        public boolean isEnableUPCA() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.UPCA_ENABLE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isEnableUPCA:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isEnableUPCA: " + e.getMessage());
            }
        }

        /**
         * Get if the UPC-A number system is transmitted
         *
         * @return if the UPC-A number system is transmitted
         */
        public boolean isUPCANumberSystemTransmission() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.UPCA_NUMBER_SYSTEM_TX);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isUPCANumberSystemTansmission:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isUPCANumberSystemTansmission: " + e.getMessage());
            }
        }

        /**
         * Get if the UPC-A transmit as EAN-13 is active
         *
         * @return if the UPC-A transmission to EAN-13 is active
         */
        public boolean isUPCAXmitAsEan13() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.UPCA_XMIT_AS_EAN13);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isUPCAXmitAsEan13:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isUPCAXmitAsEan13: " + e.getMessage());
            }
        }

        /**
         * Get if the UPC-E1 is enabled/disabled
         *
         * @return if the UPC-E1 is enabled
         */
        public boolean isEnableUPCE1() {
            try {
                return SettingsCodec.getBooleanValue(handle, (byte) 75, SymbolCodes.UPCE1_ENABLE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on EanUpc.isEnableUPCE1:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on EanUpc.isEnableUPCE1: " + e.getMessage());
            }
        }


//////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Setting codes
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
        private class SymbolCodes {

            /**
             * These codes pick single settings inside the EAN/UPC group and are not kept in
             * numeric order. Each value must stay unique, or two accessors would read and write
             * the same setting. Because SymbolCodes is an inner (non-static) class, its static
             * fields have to remain compile-time constants.
             */
            public static final byte ISSN_CONVERSION = 98;
            /**
             * The four user-defined ID codes are negative because Java bytes are signed. -64 to
             * -61 have the same bit patterns as 192 to 195 read unsigned, so they fit the byte
             * parameter without a cast.
             */
            public static final byte UPCA_USER_SYM_ID = -64;
            public static final byte UPCE_USER_SYM_ID = -63;
            public static final byte EAN8_USER_SYM_ID = -62;
            public static final byte EAN13_USER_SYM_ID = -61;
            /**
             * The enable codes 64 to 67 run in the order UPC-A, UPC-E, EAN-8, EAN-13. The code
             * marks 72 to 75 and the check-digit codes 84 to 87 follow the same order, and the
             * user-defined IDs -64 to -61 do too.
             */
            public static final byte UPCA_ENABLE = 64;
            public static final byte UPCE_ENABLE = 65;
            public static final byte EAN8_ENABLE = 66;
            public static final byte EAN13_ENABLE = 67;
            public static final byte ISBN_CONVERSION = 68;
            public static final byte ADDON_2_DIGITS = 69;
            public static final byte ADDON_5_DIGITS = 70;
            public static final byte ADDON_SECURITY = 71;
            public static final byte UPCA_CODE_MARK = 72;
            public static final byte UPCE_CODE_MARK = 73;
            public static final byte EAN8_CODE_MARK = 74;
            public static final byte EAN13_CODE_MARK = 75;
            public static final byte UPCE1_ENABLE = 76;
            /**
             * Codes 77 to 83 are not used by any accessor in this class. A new entry must still
             * avoid every value already listed here.
             */
            public static final byte UPCA_CHECK_DIGIT = 84;
            public static final byte UPCE_CHECK_DIGIT = 85;
            public static final byte EAN8_CHECK_DIGIT = 86;
            public static final byte EAN13_CHECK_DIGIT = 87;
            public static final byte UPCA_NUMBER_SYSTEM_TX = 88;
            public static final byte UPCE_NUMBER_SYSTEM_TX = 89;
            public static final byte UPCA_XMIT_AS_EAN13 = 90;
            public static final byte UPCE_XMIT_AS_UPCA = 91;
            public static final byte EAN8_XMIT_AS_EAN13 = 92;
            public static final byte ADDON_DIGITS = 93;
            /**
             * Codes 94 and 95 do not appear in this table. ISMN and ISSN conversion take 97 and
             * 98, while ISBN conversion sits apart at 68.
             */
            public static final byte GTIN_COMPLIANT = 96;
            public static final byte ISMN_CONVERSION = 97;
        }


//////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
        public class ToggleOptions {

            /**
             * Like SymbolCodes, this is an inner class, so these fields must remain compile-time
             * constants. The values are ints, not booleans.
             */
            public static final int OFF = 0;
            public static final int ON = 1;
        }

    }

}
