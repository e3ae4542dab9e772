/*
 * Groups the per-symbology settings objects of a barcode scan engine; the Maxicode and Matrix 2 of
 * 5 settings classes are given in full. Each settings object keeps a handle string and forwards
 * every get or set to a static SettingsCodec method. Each call passes the handle, a byte fixed for
 * its class (82 for Maxicode, 69 for Matrix 2 of 5) and a byte parameter ID from a private
 * constants class. The numeric setters and the user defined ID setter first call a SettingsCodec
 * method with the value, two bounds and a label, and only then the method that stores it.
 * RemoteException and JSONException from these calls become ScannerException with codes -10 and
 * -11.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

 /**
  * Holds one settings object per symbology in public final fields, so callers read them directly
  * and each field keeps referring to the same object once the SymbologySettings is built.
  */
 public class SymbologySettings {

    public final AztecSettings aztec;
    public final CodablockFSettings codablockF;
    public final MicroPdf417Settings microPdf417;
    public final CodablockASettings codablockA;
    public final Code39Settings code39;
    public final DatamatrixSettings datamatrix;
    public final Standard2Of5Settings standard2Of5;
    public final Code11Settings code11;
    public final MsiSettings msi;
    public final Interleaved2Of5Settings interleaved2Of5;
    public final Matrix2Of5Settings matrix2Of5;
    public final MaxicodeSettings maxicode;
    public final Code128Settings code128;
    public final Pdf417Settings pdf417;
    public final Code93Settings code93;

    
	/**
	 * Maxicode settings. As a non-static inner class, each instance belongs to an enclosing
	 * SymbologySettings. The package-private constructor lets only code in barcode.settings create
	 * one.
	 */
	public class MaxicodeSettings {
		
		/**
		 * The handle is stored unchanged and becomes the first argument of every SettingsCodec
		 * call in this class; no null check is made here.
		 */
		MaxicodeSettings (String handle)
		{
			this.handle = handle;
		}
		
		private String handle;
	    
		/**
		 * IDs passed as the third SettingsCodec argument. enabledParam, codeMarkParam and
		 * userDefinedIdParam have the same values as in Matrix2Of5ParamIds, so apart from the
		 * handle, only the class byte 82 differs from the arguments of the matching Matrix 2 of 5
		 * call.
		 */
		private class MaxicodeParamIds {
			public static final byte enabledParam 				= 64;
			public static final byte mode0EnabledParam 			= 65;
			public static final byte codeMarkParam				= 72;
			/**
			 * 192 does not fit in a signed byte, so the cast wraps it to -64, and -64 is the value
			 * actually passed.
			 */
			public static final byte userDefinedIdParam 		= (byte)192;
		};

		/**
		 * Is this symbology enabled in the scan engine?
		 * @return true if the symbology is enabled, otherwise false.
		 */
		public boolean isEnabled() {
			try {
				// The result of SettingsCodec.c is returned as is. The byte 82 appears in every
				// call of this class and must stay the same in all of them.
				return SettingsCodec.c(handle, (byte)82, MaxicodeParamIds.enabledParam);
			}
			catch(RemoteException ex)
			{
				// A RemoteException maps to code -10 and only its message text is carried over. No
				// throws clause is declared, so ScannerException must be unchecked.
				throw new ScannerException(-10, "Failed on Maxicode.isEnabled:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				// A JSONException maps to code -11, the code used for this exception type
				// throughout both classes.
				throw new ScannerException(-11, "Failed on Maxicode.isEnabled: " + ex.getMessage());
			}
		}

		
		/**
		 * Enable or disable this symbology in the scan engine. 
		 */		
		public void setEnable(boolean enabled) {
			try {
				// Unlike the numeric setters, nothing is called before the store; a boolean has no
				// range to pass along.
				SettingsCodec.o(handle, (byte)82, MaxicodeParamIds.enabledParam, enabled);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Maxicode.setEnable:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Maxicode.setEnable: " + ex.getMessage());
			}
		}
		
		
		/**
		 * Is mode 0 of the Maxicode symbology enabled in the scan engine?
		 * @return true if the mode is enabled, otherwise false.
		 */
		public boolean isMode0Enabled() {
			try {
				// Same path as isEnabled, with mode0EnabledParam (65) in place of enabledParam
				// (64).
				return SettingsCodec.c(handle, (byte)82, MaxicodeParamIds.mode0EnabledParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Maxicode.isMode0Enabled:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Maxicode.isMode0Enabled: " + ex.getMessage());
			}
		}
		
		
		/**
		 * Enable or disable mode 0 of the Maxicode symbology in the scan engine. 
		 */		
		public void setMode0Enabled(boolean enabled) {
			try {
				SettingsCodec.o(handle, (byte)82, MaxicodeParamIds.mode0EnabledParam, enabled);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Maxicode.setMode0Enabled:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Maxicode.setMode0Enabled: " + ex.getMessage());
			}
		}
		
		/**
		 * Get the user defined symbology ID to use with the Maxicode symbology.
		 */
		public String getUserDefinedSymbologyId() {
			try {
				// Reads with j, while the setter writes with u. Each setting type uses its own
				// pair: c/o for booleans, j/u for this ID, h/t for the code mark.
				return SettingsCodec.j(handle, (byte)82, MaxicodeParamIds.userDefinedIdParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Maxicode.getUserDefinedSymbologyId:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Maxicode.getUserDefinedSymbologyId: " + ex.getMessage());
			}
		}
		
		/**
		 * Set the user defined symbology ID to use with the Maxicode symbology.
		 */
		public void setUserDefinedSymbologyId(String id) {
			try {
				// y receives the id with the numbers 0 and 4 and a label naming the setting. It
				// runs before u, so if y throws, u is never reached and nothing is stored.
				SettingsCodec.y(id, 0, 4, "Maxicode.UserDefinedSymbologyId");
				SettingsCodec.u(handle, (byte)82, MaxicodeParamIds.userDefinedIdParam, id);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Maxicode.setUserDefinedSymbologyId:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Maxicode.setUserDefinedSymbologyId: " + ex.getMessage());
			}
		}
		
		/**
		 * Get the Maxicode symbology code mark ID.
		 */
		public String getCodeMark() {
			try {
				// The code mark is read with h, not j, even though both string settings return a
				// String.
				return SettingsCodec.h(handle, (byte)82, MaxicodeParamIds.codeMarkParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on getCodeMark:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on getCodeMark: " + ex.getMessage());
			}
		}
		
		/**
		 * Set a Maxicode symbology code mark ID.
		 */
		public void setCodeMark(String value) {
			try {
				// No call precedes this store, so the value reaches t without the step with 0 and
				// 4 that the user defined ID goes through.
				SettingsCodec.t(handle, (byte)82, MaxicodeParamIds.codeMarkParam, value);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Maxicode.setCodeMark:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Maxicode.setCodeMark: " + ex.getMessage());
			}
		}
	}
	
	
	/**
	 * Matrix 2 of 5 settings, built like MaxicodeSettings but with class byte 69. It adds three
	 * lengths, a length mode and a start/stop transmit option.
	 */
	public class Matrix2Of5Settings {
		
		/**
		 * The handle is kept as given and sent with byte 69 on every call below.
		 */
		Matrix2Of5Settings (String handle)
		{
			this.handle = handle;
		}
		
		private String handle;
	    
		/**
		 * The lengths take consecutive IDs 80, 81 and 82, and the mode takes 83. This 82 is a
		 * parameter ID, a different role from the class byte 82 in MaxicodeSettings.
		 */
		private class Matrix2Of5ParamIds {
			public static final byte enabledParam 				= 64;
			public static final byte startStopParam 			= 67;
			public static final byte codeMarkParam				= 72;
			public static final byte length1Param 				= 80;
			public static final byte length2Param 				= 81;
			public static final byte length3Param 				= 82;
			public static final byte lengthModeParam 			= 83;
			public static final byte userDefinedIdParam 		= (byte)192;
		};

		/**
		 * Class for indicating which Matrix 2 of 5 symbology length mode is needed.
		 *
		 */
		public class LengthModeValues {
			/**
			 * These values span exactly the bounds 0 and 2 that setLengthMode passes to
			 * SettingsCodec.x.
			 */
			public final static int lengthModeAuto = 0;
			public final static int lengthModeFixed = 1;
			public final static int lengthModeRange = 2;
		}
		
		/**
		 * Class for symbology start/stop transmit values.
		 *
		 */
		public class StartStopValues {
			/**
			 * 0 and 1 are the bounds that setStartStopTransmit passes to SettingsCodec.x.
			 */
			public final static int startStopOff = 0;
			public final static int startStopOn = 1;
		}
		
		
		/**
		 * Is this symbology enabled in the scan engine?
		 * @return true if the symbology is enabled, otherwise false.
		 */
		public boolean isEnabled() {
			try {
				// Same shape as the Maxicode check, with 69 as the class byte and the shared
				// enabledParam 64.
				return SettingsCodec.c(handle, (byte)69, Matrix2Of5ParamIds.enabledParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.isEnabled:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.isEnabled: " + ex.getMessage());
			}
		}

		
		/**
		 * Enable or disable this symbology in the scan engine. 
		 */		
		public void setEnable(boolean enabled) {
			try {
				SettingsCodec.o(handle, (byte)69, Matrix2Of5ParamIds.enabledParam, enabled);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setEnable:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setEnable: " + ex.getMessage());
			}
		}
		
		
		/**
		 * Get 2nd length for this symbology.
		 */
		public int getLength2() {
			try {
				// The int from f is returned unchanged; nothing here limits it to the 0 to 255
				// bounds that setLength2 passes.
				return SettingsCodec.f(handle, (byte)69, Matrix2Of5ParamIds.length2Param);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.getLength2:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.getLength2: " + ex.getMessage());
			}
		}
		
		/**
		 * Set 2nd length for this symbology.
		 */
		public void setLength2(int length) {
			try {
				// x gets the length, the bounds 0 and 255 and a label, then s stores it. For
				// example, setLength2(300) reaches x with a value above 255 before any store is
				// tried.
				SettingsCodec.x(length, 0, 255, "Matrix2Of5.Length2");
				SettingsCodec.s(handle, (byte)69, Matrix2Of5ParamIds.length2Param, length);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setLength2:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setLength2: " + ex.getMessage());
			}
		
		}
		
		/**
		 * Get 3rd length for this symbology.
		 */
		public int getLength3() {
			try {
				// Reads length3Param (82) the same way getLength2 reads 81.
				return SettingsCodec.f(handle, (byte)69, Matrix2Of5ParamIds.length3Param);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.getLength3:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.getLength3: " + ex.getMessage());
			}
		}
		
		/**
		 * Set 3rd length for this symbology.
		 */
		public void setLength3(int length) {
			try {
				// Same order as setLength2: x with 0 and 255 first, s only after x returns.
				SettingsCodec.x(length, 0, 255, "Matrix2Of5.Length3");
				SettingsCodec.s(handle, (byte)69, Matrix2Of5ParamIds.length3Param, length);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setLength3:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setLength3: " + ex.getMessage());
			}
		
		}
		
		/**
		 * Get 1st length for this symbology.
		 */
		public int getLength1() {
			try {
				// Reads length1Param (80). How the three lengths are used depends on the length
				// mode; this method returns only the stored int.
				return SettingsCodec.f(handle, (byte)69, Matrix2Of5ParamIds.length1Param);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.getLength1:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.getLength1: " + ex.getMessage());
			}
		}
		
		/**
		 * Set 1st length for this symbology.
		 */
		public void setLength1(int length) {
			try {
				// Bounds 0 to 255 match the other two length setters, so any length in that range
				// can be written to all three.
				SettingsCodec.x(length, 0, 255, "Matrix2Of5.Length1");
				SettingsCodec.s(handle, (byte)69, Matrix2Of5ParamIds.length1Param, length);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setLength1:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setLength1: " + ex.getMessage());
			}
		
		}
		
		/**
		 * Get length mode for this symbology. Use the values from LengthModeValues.
		 */
		public int getLengthMode() {
			try {
				// The raw int is returned; compare it with LengthModeValues, for example 2 for
				// lengthModeRange.
				return SettingsCodec.f(handle, (byte)69, Matrix2Of5ParamIds.lengthModeParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.getLengthMode:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.getLengthMode: " + ex.getMessage());
			}
		}
		
		/**
		 * Set length mode for this symbology. Use the values from LengthModeValues.
		 */
		public void setLengthMode(int mode) {
			try {
				// Bounds 0 and 2 cover lengthModeAuto through lengthModeRange. For example,
				// setLengthMode(3) reaches x outside those bounds before s is called.
				SettingsCodec.x(mode, 0, 2, "Matrix2Of5.LengthMode");
				SettingsCodec.s(handle, (byte)69, Matrix2Of5ParamIds.lengthModeParam, mode);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setLengthMode:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setLengthMode: " + ex.getMessage());
			}
		}
		
		/**
		 * Get start stop transmit option for this symbology. Use the values from StartStopValues.
		 */
		public int getStartStopTransmit() {
			try {
				// Returns the stored int; compare it with StartStopValues, where 1 is startStopOn.
				return SettingsCodec.f(handle, (byte)69, Matrix2Of5ParamIds.startStopParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.getStartStopTransmit:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.getStartStopTransmit: " + ex.getMessage());
			}
		}
		
		/**
		 * Set start stop transmit option for this symbology. Use the values from StartStopValues.
		 */
		public void setStartStopTransmit(int transmit) {
			try {
				// The label passed is "Matrix2Of5.StartStop", shorter than the method name. The
				// bounds 0 and 1 cover both StartStopValues.
				SettingsCodec.x(transmit, 0, 1, "Matrix2Of5.StartStop");
				SettingsCodec.s(handle, (byte)69, Matrix2Of5ParamIds.startStopParam, transmit);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setStartStopTransmit:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setStartStopTransmit: " + ex.getMessage());
			}
		}
		
		/**
		 * Get the user defined symbology ID to use with this symbology.
		 */
		public String getUserDefinedSymbologyId() {
			try {
				// Same j call as the Maxicode getter, with 69 as the class byte; both pass
				// userDefinedIdParam as -64.
				return SettingsCodec.j(handle, (byte)69, Matrix2Of5ParamIds.userDefinedIdParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.getUserDefinedSymbologyId:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.getUserDefinedSymbologyId: " + ex.getMessage());
			}
		}
		
		/**
		 * Set the user defined symbology ID to use with this symbology.
		 */
		public void setUserDefinedSymbologyId(String id) {
			try {
				// Same two-step path as the Maxicode setter: y with 0 and 4 and the label, then u.
				SettingsCodec.y(id, 0, 4, "Matrix2Of5.UserDefinedSymbologyId");
				SettingsCodec.u(handle, (byte)69, Matrix2Of5ParamIds.userDefinedIdParam, id);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setUserDefinedSymbologyId:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setUserDefinedSymbologyId: " + ex.getMessage());
			}
		}
		
		/**
		 * Get the symbology code mark ID.
		 */
		public String getCodeMark() {
			try {
				// Uses h with codeMarkParam 72, the same ID Maxicode uses, with 69 as the class
				// byte.
				return SettingsCodec.h(handle, (byte)69, Matrix2Of5ParamIds.codeMarkParam);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.getCodeMark:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.getCodeMark: " + ex.getMessage());
			}
		}
		
		/**
		 * Set a symbology code mark ID.
		 */
		public void setCodeMark(String value) {
			try {
				// As in Maxicode, the code mark goes straight to t with no call before it.
				SettingsCodec.t(handle, (byte)69, Matrix2Of5ParamIds.codeMarkParam, value);
			}
			catch(RemoteException ex)
			{
				throw new ScannerException(-10, "Failed on Matrix2Of5.setCodeMark:" + ex.getMessage());
			}
			catch(JSONException ex)
			{
				throw new ScannerException(-11, "Failed on Matrix2Of5.setCodeMark: " + ex.getMessage());
			}
		}
	}
}
