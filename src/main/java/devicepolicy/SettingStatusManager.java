/*
 * Reads and writes on/off flags kept as 0 or 1 in Settings.Secure, through the two string-keyed
 * entry points at the end. Each entry point picks a private getter or setter by comparing the key
 * with the interface constants, and logs the call under the tag SettingEntry. Setters for mdm keys
 * first store their own flag, then pass the same value to the matching device and -setting flags,
 * stopping at the first failed step. The SD and USB-memory setters also broadcast a state-change
 * intent, and NFC is switched by reflectively calling enable or disable on the platform adapter.
 * Every method needs the context and resolver captured by the constructor; without them every
 * getter and setter returns false.
 */
package devicepolicy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingStatusManager implements SettingStatusInterface
{
  /**
   * Left null when the constructor gets a null context; each method checks these two fields before
   * touching Settings.
   */
  private Context context = null;
  private ContentResolver resolver = null;
  /**
   * Null when the device reports no adapter or the lookup throws SecurityException; NFC switching
   * then returns false and the live NFC status reads false.
   */
  private NfcAdapter nfcAdapter = null;
  
  /**
   * A null context returns at once and leaves all three fields null, so every later call returns
   * false.
   */
  public SettingStatusManager(Context context){
    if (context == null) {
      return;
    }
    this.context = context;
    this.resolver = context.getContentResolver();
   
    NfcAdapter tmpadapter;
    try
    {
    	tmpadapter = NfcAdapter.getDefaultAdapter(context);
    }
    catch (SecurityException e)
    	{
        	tmpadapter = null;
    	}
    nfcAdapter = tmpadapter;
  }
  
  /**
   * Writes mdmnfc_on, then switches the adapter, then writes nfcsetting_on. Each step runs only if
   * the one before succeeded, and earlier writes are not undone. Example: with no adapter,
   * setMdmNfcEnabled(true) stores mdmnfc_on=1, fails at the adapter step, leaves nfcsetting_on
   * unchanged and returns false.
   */
  private boolean setMdmNfcEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{
			settingstore = Settings.Secure.putInt(resolver, "mdmnfc_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		// putInt returns false when the settings provider did not take the value; the later steps
		// are then skipped.
		if (settingstore!=true) return false;
		if (setNfcEnabled(state)==false) return false;
		if (setNfcSettingEnabled(state)==false) return false;
		return true;
	}
	return false;
}
  
  /**
   * Same order as the NFC chain: mdmscreenshot_on, then screenshot_on, then screenshotsetting_on,
   * stopping at the first failure. All three steps are Settings writes only.
   */
  private boolean setMdmScreenshotEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{			
			settingstore = Settings.Secure.putInt(resolver, "mdmscreenshot_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		if (settingstore!=true) return false;
		if (setScreenshotEnabled(state)==false) return false;
		if (setScreenshotSettingEnabled(state)==false) return false;
		return true;
	}
	return false;
}
  
  /**
   * Stores mdmsd_on, then sd_on with its mount or unmount broadcast, then sdsetting_on. If sd_on
   * fails, no broadcast goes out and sdsetting_on keeps its old value.
   */
  private boolean setMdmSdEnabled(boolean state){
	if (context != null && resolver != null)	
	{
		boolean settingstore;
		try    
		{	
			settingstore = Settings.Secure.putInt(resolver, "mdmsd_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		if (settingstore!=true) return false;
		if (setSdMountEnabled(state)==false) return false;
		if (setSdSettingEnabled(state)==false) return false;
		return true;
	}
	return false;
}
  
  /**
   * Same chain as the SD setter, using the usbmemory keys and the USB-memory broadcast.
   */
  private boolean setMdmUsbMemoryEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{
			settingstore = Settings.Secure.putInt(resolver, "mdmusbmemory_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{			
			return false;
		}
		if (settingstore!=true) return false;
		if (setUsbMemoryMountEnabled(state)==false) return false;
		if (setUsbMemorySettingEnabled(state)==false) return false;
		return true;
	}
	return false;
}
  /**
   * Has two steps only: after mdmwifi_on it writes wifisetting_on, and wifi_on keeps its current
   * value.
   */
  private boolean setMdmWifiEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{
			settingstore = Settings.Secure.putInt(resolver, "mdmwifi_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{			
			return false;
		}
		if (settingstore!=true) return false;
		if (setWifiSettingEnabled(state)==false) return false;
		return true;
	}
	return false;
}
  
  /**
   * Stores nothing. It maps true to the adapter's enable method and false to disable, and returns
   * what that call returns. It returns false when the adapter is missing or the call cannot be
   * made.
   */
  private boolean setNfcEnabled(boolean state)
  {
    if ((this.context == null) || (this.resolver == null) || (this.nfcAdapter == null)) {
      return false;
    }
    if (!invokeNfcAdapterMethod(state ? "enable" : "disable")) {
      return false;
    }
    return true;
  }
  
  /**
   * Records the flag only; the adapter is not touched here.
   */
  private boolean setNfcSettingEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{
			settingstore = Settings.Secure.putInt(resolver, "nfcsetting_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		if (settingstore!=true) return false;
		return true;
	}
	return false;
}
  
  private boolean setScreenshotEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{			
			settingstore = Settings.Secure.putInt(resolver, "screenshot_on", booleanToInt(state));		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		if (settingstore!=true) return false;
		return true;
	}
	return false;
}
  
  private boolean setScreenshotSettingEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{
			settingstore = Settings.Secure.putInt(resolver, "screenshotsetting_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		if (settingstore!=true) return false;
		return true;
	}
	return false;
}
  
  /**
   * The broadcast goes out only after sd_on has been stored, so a receiver reading sd_on sees the
   * new value. sendBroadcast is asynchronous, so true means the intent was handed off, not that
   * any receiver handled it.
   */
  private boolean setSdMountEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{			
			settingstore = Settings.Secure.putInt(resolver, "sd_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		if (settingstore!=true) return false;
  	  	// Action and extra literals equal the interface's STATE_CHANGE_ACTION, STATE_CHANGE_EXTRA,
  	  	// SD_MOUNT_EXTRA and SD_UNMOUNT_EXTRA.
  	  	Intent intent = new Intent("jp.casio.vx.framework.settings.SettingsInterface.action_state_change");
  	  	if (state == true)
  	  		intent.putExtra("extra_state_change", "sdmount");
  	  	else
  	  		intent.putExtra("extra_state_change", "sdunmount");
    	context.sendBroadcast(intent);
  	  	return true;
	}
	return false;
}
  
  private boolean setSdSettingEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{			
				settingstore = Settings.Secure.putInt(resolver, "sdsetting_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{
			return false;
		}
		if (settingstore!=true) return false;
		return true;
	}
	return false;
}
  /**
   * Same store-then-broadcast order as the SD setter, with usbmemory_on and the usbmemorymount or
   * usbmemoryunmount extra.
   */
  private boolean setUsbMemoryMountEnabled(boolean state){
	if (context != null && resolver != null)
	{
  	  	boolean settingstore;
		try    
		{
  	  		settingstore = Settings.Secure.putInt(resolver, "usbmemory_on", booleanToInt(state));
  		}
		catch (SecurityException errmsg)
		{
	  		return false;
		}
	  	if (settingstore!=true) return false;
	  	Intent intent = new Intent("jp.casio.vx.framework.settings.SettingsInterface.action_state_change");
	  	if (state == true)
	  	  	intent.putExtra("extra_state_change", "usbmemorymount");
	  	else
	  	  	intent.putExtra("extra_state_change", "usbmemoryunmount");
	  	context.sendBroadcast(intent);
	    return true;
	}
	return false;
  }
  
  private boolean setUsbMemorySettingEnabled(boolean state){
		if (context != null && resolver != null)
		{
			boolean settingstore;
			try    
			{			
				settingstore = Settings.Secure.putInt(resolver, "usbmemorysetting_on", booleanToInt(state));
			}  
			catch (SecurityException errmsg)
			{
				return false;
			}
			if (settingstore!=true) return false;
			return true;
		}
		return false;
	}

  /**
   * Stores the wifi_on flag only; nothing here switches the Wi-Fi radio.
   */
  private boolean setWifiEnabled(boolean state){
	if (context != null && resolver != null)
	{
		boolean settingstore;
		try    
		{
			settingstore = Settings.Secure.putInt(resolver, "wifi_on", booleanToInt(state));
		}  
		catch (SecurityException err3)
		{
			return false;
		}	
		if (settingstore!=true) return false;
		return true;
	}
	return false;
}
  
  private boolean setWifiSettingEnabled(boolean state){
	if ((this.context != null) && (this.resolver != null))
	{
		boolean settingstore;
		try    
		{
			settingstore = Settings.Secure.putInt(this.resolver, "wifisetting_on", booleanToInt(state));
		}  
		catch (SecurityException errmsg)
		{			
			return false;
		}
		if (settingstore!=true) return false;
		return true;
	}
	return false;
}
  
  // Polls the adapter until it reaches the requested state, giving up after five waits
  private synchronized boolean waitForNfcEnabledState(boolean state){
    int i = 0;
    while (isNfcAdapterEnabled() != state)
    {
      if (++i > 5) {
        return false;
      }
      try
      {
        wait(50L);
      }
      catch (InterruptedException e)
      {
        return false;
      }
    }
    return true;
  }
  
  // 0 means off, 1 means on, anything else falls back to the given default
  private boolean parseSettingValue(int value, boolean defaultValue){
    switch (value)
    {
    case 0: 
      return false;
    case 1: 
      return true;
    default: 
      return defaultValue;
    }
  }
  
  /**
   * Inverse of parseSettingValue for the two values it recognises.
   */
  private int booleanToInt(boolean state){
    return state ? 1 : 0;
  }
  
  /**
   * Reads adb_enabled, not the interface's adb_on string, which both entry points translate to
   * this setting. Like every stored-flag getter here, only a stored 0 reads as disabled, apart
   * from the no-context case.
   */
  private boolean isAdbEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "adb_enabled");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isAdbSettingEnabled()
  {
    boolean enabled;
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "adbsetting_on");
        enabled = parseSettingValue(i, true);
        
        return enabled;
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Reports only the stored mdm flag, not adb_enabled. After a chain that stopped partway, the two
   * can differ.
   */
  private boolean isMdmAdbEnabled(){
	    if ((this.context != null) && (this.resolver != null))
	    {
	      try
	      {
	        int i = Settings.Secure.getInt(this.resolver, "mdmadb_on");
	        return parseSettingValue(i, true);
	      }
	      catch (Settings.SettingNotFoundException e)
	      {
	        return true;
	      }
	    }
	    return false;
	}
  
  /**
   * Stored flag only; the adapter's real state comes from isNfcAdapterEnabled.
   */
  private boolean isMdmNfcEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "mdmnfc_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isMdmScreenshotEnabled(){
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "mdmscreenshot_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isMdmSdEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "mdmsd_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }  
  
  private boolean isMdmUsbMemoryEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "mdmusbmemory_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isMdmWifiEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "mdmwifi_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * The only getter that asks hardware instead of Settings. It returns false, not the true default
   * the others use, when there is no context or no adapter.
   */
  private boolean isNfcAdapterEnabled()
  {
    boolean enabled = false;
    if ((this.context != null) && (this.resolver != null))
    {
     if (this.nfcAdapter != null) {
        enabled = this.nfcAdapter.isEnabled();
      }
    }
    return enabled;
  }
  
  private boolean isNfcSettingEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "nfcsetting_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isScreenshotEnabled(){
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "screenshot_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isScreenshotSettingEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "screenshotsetting_on");
        return parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
   
  /**
   * Reports the stored sd_on flag as last written by setSdMountEnabled, not whether storage is
   * mounted.
   */
  private boolean isSdEnabled()
  {
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "sd_on");
        return this.parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Same rule as the other stored-flag getters, with the result routed through a local before the
   * single return.
   */
  private boolean isSdSettingEnabled()
  {
    boolean tmpsdset;
    if ((context != null) && (resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(resolver, "sdsetting_on");
        tmpsdset = parseSettingValue(i, true);
      }
      catch (Settings.SettingNotFoundException e)
      {
        tmpsdset = true;
      }
      return tmpsdset;
    }
    return false;
  }
  
  
  private boolean isUsbMemoryEnabled()
  {
    boolean enabled;
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "usbmemory_on");
        enabled = parseSettingValue(i, true);
        
        return enabled;
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isUsbMemorySettingEnabled()
  {
    boolean enabled;
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "usbmemorysetting_on");
        enabled = parseSettingValue(i, true);
        
        return enabled;
      }
      catch (Settings.SettingNotFoundException e)
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Reads the wifi_on flag written by setWifiEnabled, not the radio state.
   */
  private boolean isWifiEnabled(){
    boolean enabled;
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "wifi_on");
        enabled = parseSettingValue(i, true);
        return enabled;
      }
      catch (Settings.SettingNotFoundException err2)
      {
        return true;
      }
    }
    return false;
  }
  
  private boolean isWifiSettingEnabled(){
    boolean enabled;
    if ((this.context != null) && (this.resolver != null))
    {
      try
      {
        int i = Settings.Secure.getInt(this.resolver, "wifisetting_on");
        enabled = parseSettingValue(i, true);
        return enabled;
      }
      catch (Settings.SettingNotFoundException err3)
      {
        return true;
      }
    }
    return false;
  }
  
  // Calls a no-argument method of the adapter's class by reflection
  private boolean invokeNfcAdapterMethod(String methodName){
    Method method;

    try {
        // The adapter's runtime class is looked up by name, so getDeclaredMethod sees only methods
        // declared on that exact class, not inherited ones. A null parameter-type array selects
        // the no-argument overload.
        Class c= Class.forName( nfcAdapter.getClass().getName());
        method = c.getDeclaredMethod(methodName, null);

        // Lets the call go through even if enable or disable is not public.
        method.setAccessible(true);
    } catch (ClassNotFoundException err) {
        return false;
    } catch (NoSuchMethodException err) {
        return false;
	} catch (IllegalArgumentException err) {
		return false;
	}
    try {
        // The method's return value is cast to Boolean and unboxed as the result. An exception
        // thrown inside the adapter method arrives wrapped in InvocationTargetException and
        // becomes false.
        return (Boolean) method.invoke(nfcAdapter, null);
	} catch (IllegalAccessException err) {
		return false;
	} catch (InvocationTargetException err) {
		return false;
	}
  }
  
  /**
   * Writes the platform's adb_enabled setting, which Android uses for USB debugging, instead of an
   * adb_on key.
   */
  private boolean setAdbEnabled(boolean enable){
		if (context != null && resolver != null)
		{
			boolean settingstore;
			try    
			{
				settingstore = Settings.Secure.putInt(resolver, "adb_enabled", booleanToInt(enable));
			}  
			catch (SecurityException errmsg)
			{			
				return false;
			}
			if (settingstore!=true) return false;
			return true;
		}
		return false;
	}
  
  private boolean setAdbSettingEnabled(boolean enable){
		if (context != null && resolver != null)
		{
			boolean settingstore;
			try    
			{	
				settingstore = Settings.Secure.putInt(resolver, "adbsetting_on", booleanToInt(enable));
			}  
			catch (SecurityException errmsg)
			{			
				return false;
			}
			if (settingstore!=true) return false;
			return true;
		}
		return false;
	}
  
  /**
   * Chain order: mdmadb_on, then adb_enabled, then adbsetting_on. A failure at adb_enabled leaves
   * mdmadb_on already changed and adbsetting_on untouched.
   */
  private boolean setMdmAdbEnabled(boolean state){
	  if (context != null && resolver != null)
	  {
			boolean settingstore;
			try    
			{
				settingstore = Settings.Secure.putInt(resolver, "mdmadb_on", booleanToInt(state));
			}  
			catch (SecurityException errmsg)
			{			
				return false;
			}
			if (settingstore!=true) return false;
			if (setAdbEnabled(state)==false) return false;
			if (setAdbSettingEnabled(state)==false) return false;		
			return true;
		}
		return false;
	}
  
	/**
	 * Compares the key with each interface key constant in turn and calls the matching setter. A
	 * null, empty or unknown key writes nothing, and result stays false. Each branch builds a log
	 * text such as putStatus(MDMNFC_ON,true); the last line adds the outcome, e.g.
	 * putStatus(MDMNFC_ON,true) = false when the adapter step failed.
	 */
	@Override
	public boolean putStatus2(String key, boolean status)
	{
		boolean result = false;
		StringBuilder builder;
		Object message;
		// equals is case-sensitive, so a key such as ADB_ON falls through to the unknown branch.
		if ((key != null) && (key.length() != 0))
		{
			if (key.equals("mdmadb_on"))
			{
				builder = new StringBuilder("putStatus(MDMADB_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setMdmAdbEnabled(status);
			}
			else if (key.equals("mdmwifi_on"))
			{
				builder = new StringBuilder("putStatus(MDMWIFI_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setMdmWifiEnabled(status);
			}
			else if (key.equals("mdmnfc_on"))
			{
				builder = new StringBuilder("putStatus(MDMNFC_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setMdmNfcEnabled(status);
			}
			else if (key.equals("mdmsd_on"))
			{
				builder = new StringBuilder("putStatus(MDMSD_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setMdmSdEnabled(status);
			}
			else if (key.equals("mdmusbmemory_on"))
			{
				builder = new StringBuilder("putStatus(MDMUSBMEMORY_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setMdmUsbMemoryEnabled(status);
			}
			else if (key.equals("mdmscreenshot_on"))
			{
				builder = new StringBuilder("putStatus(MDMSCREENSHOT_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setMdmScreenshotEnabled(status);
			}
			else if (key.equals("adb_on"))
			{
				builder = new StringBuilder("putStatus(ADB_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				// adb_on is routed to setAdbEnabled, which stores adb_enabled.
				result = setAdbEnabled(status);
			}
			else if (key.equals("wifi_on"))
			{
				builder = new StringBuilder("putStatus(WIFI_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setWifiEnabled(status);
			}
			else if (key.equals("nfc_on"))
			{
				builder = new StringBuilder("putStatus(NFC_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				// nfc_on switches the adapter directly; the NFC flags in Settings are left
				// unchanged on this path.
				result = setNfcEnabled(status);
			}
			else if (key.equals("sd_on"))
			{
				builder = new StringBuilder("putStatus(SD_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				// sd_on stores the flag and sends the mount or unmount broadcast, without touching
				// mdmsd_on or sdsetting_on.
				result = setSdMountEnabled(status);
			}
			else if (key.equals("usbmemory_on"))
			{
				builder = new StringBuilder("putStatus(USBMEMORY_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setUsbMemoryMountEnabled(status);
			}
			else if (key.equals("screenshot_on"))
			{
				builder = new StringBuilder("putStatus(SCREENSHOT_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setScreenshotEnabled(status);
			}
			else if (key.equals("adbsetting_on"))
			{
				builder = new StringBuilder("putStatus(ADBSETTING_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setAdbSettingEnabled(status);
			}
			else if (key.equals("wifisetting_on"))
			{
				builder = new StringBuilder("putStatus(WIFISETTING_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setWifiSettingEnabled(status);
			}
			else if (key.equals("nfcsetting_on"))
			{
				builder = new StringBuilder("putStatus(NFCSETTING_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setNfcSettingEnabled(status);
			}
			else if (key.equals("sdsetting_on"))
			{
				builder = new StringBuilder("putStatus(SDSETTING_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setSdSettingEnabled(status);
			}
			else if (key.equals("usbmemorysetting_on"))
			{
				builder = new StringBuilder("putStatus(USBMEMORYSETTING_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setUsbMemorySettingEnabled(status);
			}
			else if (key.equals("screenshotsetting_on"))
			{
				builder = new StringBuilder("putStatus(SCREENSHOTSETTING_ON,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
				result = setScreenshotSettingEnabled(status);
			}
			else
			{
				// An unknown key is only logged, so a caller cannot tell it from a failed write by
				// the return value.
				builder = new StringBuilder("putStatus(unknown,");
				if (status){
					message = "true";
				}else{
					message = "false";
				}
				message = builder.append((String)message).append(")").toString();
			}
		}
		else
		{
			builder = new StringBuilder("putStatus(null,");
			if (status){
				message = "true";
			}else{
				message = "false";
			}
			message = builder.append((String)message).append(")").toString();
		}
		// Every branch assigns message, so the log always names the key group; the text ends in "
		// = true" or " = false".
		Log.d("SettingEntry", new StringBuilder(String.valueOf(message)).append((result ? " = true" : " = false")).toString());
		return result;
	}
	
	/**
	 * Same key dispatch as putStatus2, but to getters. A missing stored flag reads true while an
	 * unknown, null or empty key reads false, so false means either a disabled flag or a key this
	 * method does not know.
	 */
	@Override
	public boolean getStatus2(String key)
	{
		boolean result = false;
		Object message;
		if ((key != null) && (key.length() != 0))
		{
			if (key.equals("mdmadb_on"))
			{
				message = "getStatus(MDMADB_ON)";
			    result = isMdmAdbEnabled();
			}
			else if (key.equals("mdmwifi_on"))
			{
				message = "getStatus(MDMWIFI_ON)";
			    result = isMdmWifiEnabled();
			}
			else if (key.equals("mdmnfc_on"))
			{
				message = "getStatus(MDMNFC_ON)";
			    result = isMdmNfcEnabled();
			}
			else if (key.equals("mdmsd_on"))
			{
				message = "getStatus(MDMSD_ON)";
			    result = isMdmSdEnabled();
			}
			else if (key.equals("mdmusbmemory_on"))
			{
				message = "getStatus(MDMUSBMEMORY_ON)";
			    result = isMdmUsbMemoryEnabled();
			}
			else if (key.equals("mdmscreenshot_on"))
			{
				message = "getStatus(MDMSCREENSHOT_ON)";
			    result = isMdmScreenshotEnabled();
			}
			else if (key.equals("adb_on"))
			{
				message = "getStatus(ADB_ON)";
			    // Reads adb_enabled, so it reflects changes made outside this class too.
			    result = isAdbEnabled();
			}
			else if (key.equals("wifi_on"))
			{
				message = "getStatus(WIFI_ON)";
			    result = isWifiEnabled();
			}
			else if (key.equals("nfc_on"))
			{
				message = "getStatus(NFC_ON)";
			    // nfc_on asks the adapter, not Settings, so it reads false on a device without NFC
			    // even though stored flags default to true.
			    result = isNfcAdapterEnabled();
			}
			else if (key.equals("sd_on"))
			{
				message = "getStatus(SD_ON)";
			    result = isSdEnabled();
			}
			else if (key.equals("usbmemory_on"))
			{
				message = "getStatus(USBMEMORY_ON)";
			    result = isUsbMemoryEnabled();
			}
			else if (key.equals("screenshot_on"))
			{
				message = "getStatus(SCREENSHOT_ON)";
			    result = isScreenshotEnabled();
			}
			else if (key.equals("adbsetting_on"))
			{
				message = "getStatus(ADBSETTING_ON)";
			    result = isAdbSettingEnabled();
			}
			else if (key.equals("wifisetting_on"))
			{
				message = "getStatus(WIFISETTING_ON)";
			    result = isWifiSettingEnabled();
			}
			else if (key.equals("nfcsetting_on"))
			{
				message = "getStatus(NFCSETTING_ON)";
			    result = isNfcSettingEnabled();
			}
			else if (key.equals("sdsetting_on"))
			{
				message = "getStatus(SDSETTING_ON)";
			    result = isSdSettingEnabled();
			}
			else if (key.equals("usbmemorysetting_on"))
			{
				message = "getStatus(USBMEMORYSETTING_ON)";
			    result = isUsbMemorySettingEnabled();
			}
			else if (key.equals("screenshotsetting_on"))
			{
				message = "getStatus(SCREENSHOTSETTING_ON)";
			    result = isScreenshotSettingEnabled();
			}
			else
			{
				message = "getStatus(unknown)";
			}
		}
		else
		{
			message = "getStatus(null)";
		}
		// Produces, for example, getStatus(SD_ON) = true under the SettingEntry tag.
		Log.d("SettingEntry", new StringBuilder(String.valueOf(message)).append((result ? " = true" : " = false")).toString());
		return result;
	}

	
}
