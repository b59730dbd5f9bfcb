/*
 * Static helpers that report device, locale, SIM, network and display details and copy text to the
 * clipboard, all working from the Activity and Handler that init stores in shared static fields.
 * init must run before the other calls: methods that need the Activity return "" or 0 while it is
 * null, and copyToClipboard posts through the Handler. Locale, model, SDK and time queries need no
 * Activity. Clipboard writes are posted to the Handler's thread rather than done on the caller's
 * thread.
 */
package com.melletia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Calendar;
import java.util.Locale;

public class DeviceInfo
{
  /**
   * Created in init on the thread that calls it, so posted work runs on that thread's looper; null
   * until init runs.
   */
  static Handler mHandler;
  static Activity mCurrentActivity = null;
  
  public static void copyToClipboard(final String text)
  {
    // The worker thread only posts the write; the clipboard access itself happens on the Handler's
    // thread.
    Thread t = new Thread(new Runnable() {
        public void run() {
          mHandler.post(new Runnable() {
              @TargetApi(Build.VERSION_CODES.HONEYCOMB)
              @SuppressWarnings("deprecation")
              public void run(){
                // Checked when the posted task runs, not when copyToClipboard is called.
                if(DeviceInfo.mCurrentActivity == null) return;
                
                // Before API 11 only the android.text clipboard exists; newer versions go through
                // ClipData.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                  ClipboardManager clipboard = (ClipboardManager) DeviceInfo.mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
                  clipboard.setText(text); 
                } else { 
                  android.content.ClipboardManager  clipboard = (android.content.ClipboardManager) DeviceInfo.mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
                  // The copied text doubles as the clip's label.
                  android.content.ClipData clip = android.content.ClipData.newPlainText(text, text); 
                  clipboard.setPrimaryClip(clip); 
                } 
              }
            });
        }
      });
    t.start();
  }
  
  public static String getCarrierName()
  {
    if(DeviceInfo.mCurrentActivity == null) return "";
    String carrierName = "";
    TelephonyManager manager = (TelephonyManager) DeviceInfo.mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
    if(manager != null) {
      // Gives the numeric MCC+MNC operator code rather than a display name.
      String netop = manager.getSimOperator();
      if(netop != null) carrierName = netop;
    }
    
    return carrierName;
  }
  
  public static String getCountryCode()
  {
    // Empty when the default locale carries no country.
    return Locale.getDefault().getCountry();
  }
  
  public static long getCurrentTime()
  {
    Calendar cal = Calendar.getInstance();
    // Milliseconds since the Unix epoch.
    return cal.getTimeInMillis();
  }
  
  public static String getID()
  {
    if(DeviceInfo.mCurrentActivity == null) return "";
    return Settings.Secure.getString(
        DeviceInfo.mCurrentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
  
  public static String getLanguage()
  {
    return Locale.getDefault().getLanguage();
  }
  
  public static String getLocale()
  {
    return Locale.getDefault().toString();
  }
  
  public static String getMacAddress()
  {
    if(DeviceInfo.mCurrentActivity == null) return "";
    WifiManager wManager = (WifiManager) DeviceInfo.mCurrentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo wInfo = wManager.getConnectionInfo();
    
    String macAddress = null;
    if (wInfo != null && wInfo.getMacAddress() != null)
    {
        macAddress = wInfo.getMacAddress();
    }
    // Any character outside hex digits and colons becomes a colon, so "aa-bb-cc" gives "aa:bb:cc";
    // no address gives "".
    return macAddress != null ? macAddress.replaceAll("[^0-9a-fA-F:]", ":") : "";
  }
  
  public static String getModel()
  {
    return Build.MODEL;
  }
  
  public static String getSDKVersion()
  {
    String ret = "Android API";
    // For example, SDK_INT 28 with release "9" yields "Android API28(9)", with no space after
    // "API".
    ret += Integer.toString(android.os.Build.VERSION.SDK_INT) + "(" + android.os.Build.VERSION.RELEASE + ")";
    return ret;
  }
  
  public static float getScreenDensity()
  {
    // 0 signals that init has not run.
    if(DeviceInfo.mCurrentActivity == null) return 0;
    DisplayMetrics metrics = new DisplayMetrics();
    DeviceInfo.mCurrentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Scale relative to a 160 dpi baseline, so a 320 dpi screen reports 2.0.
    return metrics.density;
  }
  
  @SuppressLint("NewApi")
  public static int getScreenResolutionHeight()
  {
    if(DeviceInfo.mCurrentActivity == null) return 0;
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = DeviceInfo.mCurrentActivity.getWindowManager().getDefaultDisplay();
    // Real screen size on API 19+, otherwise the app's display area
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      display.getRealMetrics(metrics);
      return metrics.heightPixels;
    }
    else
    {
      display.getMetrics(metrics);
      return metrics.heightPixels;
    }
  }
  
  @SuppressLint("NewApi")
  public static int getScreenResolutionWidth()
  {
    if(DeviceInfo.mCurrentActivity == null) return 0;
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = DeviceInfo.mCurrentActivity.getWindowManager().getDefaultDisplay();
    // Real screen size on API 19+, otherwise the app's display area
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      display.getRealMetrics(metrics);
      return metrics.widthPixels;
    }
    else
    {
      display.getMetrics(metrics);
      return metrics.widthPixels;
    }
  }
  
  public static String getSimCountryCode()
  {
    if(DeviceInfo.mCurrentActivity == null) return "";
    String ret = "";
    TelephonyManager tm = (TelephonyManager) DeviceInfo.mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
    // Country is read only when the SIM is ready; any other state returns "".
    if(tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
      String temp = tm.getSimCountryIso();
      if(temp != null) ret = temp;
    }
    // Logged on every call, including an empty result.
    TapeLogger.debug("SIM_LOCATION", "SimLocation : " + ret);
    return ret;
  }
  
  public static void init(Activity activity)
  {
    mHandler = new Handler();
    // Replaces any earlier Activity; later calls read whichever one was passed last.
    DeviceInfo.mCurrentActivity = activity;
  }
}
