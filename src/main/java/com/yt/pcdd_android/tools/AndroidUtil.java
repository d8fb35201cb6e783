/*
 * Static helpers that query the device. They report connectivity state and type through the
 * ConnectivityManager, find a local interface address, fetch the public address over HTTP and read
 * the telephony device id. The methods share no state and can be called in any order. The
 * connectivity methods and the local-address lookup turn their caught failures into a fallback
 * value (false, 0 or an empty string), getNetIp returns null, and getIMEI catches nothing.
 */
package com.yt.pcdd_android.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

public class AndroidUtil {
	 
		
  /**
   * Returns true only when there is an active network that reports itself connected and is in the
   * CONNECTED state. A missing service, a null active network or any exception gives false.
   */
  public static boolean isConnect(Context context) 
     {
         try {
                   ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getSystemService can return null when the service is unavailable, so the
                    // null case falls through to false.
                    if (connectivity != null) {
                             NetworkInfo info = connectivity.getActiveNetworkInfo();
                              if (info != null && info.isConnected()) {
                                      if (info.getState() == NetworkInfo.State.CONNECTED) {
                                                return true;
                                     }
                             }
                   }
             } catch (Exception e) {
                  return false;
             }
             return false;
      }
       // 1 = mobile data, 2 = wifi, 0 = neither (or unavailable)
       public static int isWifiOrGPRS(Context context) {
              try {
                   ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                   // If either network type has no NetworkInfo, the chained getState throws into
                   // the catch, and the result is 0 even when the other type is up.
                   NetworkInfo.State gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                   NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                     // Mobile is tested first, so a device with both mobile and wifi connected or
                     // connecting reports 1.
                     if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
                              return 1;
                       }
                       if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                               return 2;
                       }
                } catch (Exception e) {
                      return 0;
               }
               return 0;
      }

	  /**
	   * Walks every interface and each of its addresses in enumeration order and returns the first
	   * non-loopback one. That address can be in IPv4 or IPv6 text form. Returns an empty string
	   * when there is no such address or when enumeration throws SocketException.
	   */
	  public static String getLocalIpAddress() {
	        try {
	            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                    InetAddress inetAddress = enumIpAddr.nextElement();
	                    if (!inetAddress.isLoopbackAddress()) {
	                        return inetAddress.getHostAddress().toString() ;
	                    }
	                }
	            }
	        }catch (SocketException ex){
	        }
	        return "" ;
	    }
	 
	    /**
	     * Reads the public IP from a remote page whose body is decoded as gb2312. Returns null on
	     * a non-200 response, an IOException or a body with no bracketed address.
	     */
	    public static String getNetIp() {
	        URL infoUrl = null;
	        InputStream inStream = null;
	        String ipLine = "";
	        HttpURLConnection httpConnection = null;
	        try {
	            infoUrl = new URL("http://iframe.ip138.com/ic.asp");
	            URLConnection connection = infoUrl.openConnection();
	            httpConnection = (HttpURLConnection) connection;
	            // getResponseCode sends the request. Any other status than 200 skips the body and
	            // ends at the final return of null.
	            int responseCode = httpConnection.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	                inStream = httpConnection.getInputStream();
	                BufferedReader reader = new BufferedReader(new InputStreamReader(
	                        inStream, "gb2312"));
	                StringBuilder strber = new StringBuilder();
	                // Reads the whole body line by line and joins the lines with newlines, so the
	                // bracket search below spans the full page.
	                while ((ipLine=reader.readLine())!= null)
	                    strber.append(ipLine+"\n");
	                inStream.close();
	                // the address is the text between the first pair of square brackets
	                int start = strber.indexOf("[");
	                int end = strber.indexOf("]", start + 1);
	                if (start < 0 || end < 0) return null;
	                ipLine = strber.substring(start + 1, end);
	                return ipLine;
	            }
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	 
	        return null;
	    }
	    
	    /**
	     * Needs the telephony service from the context and returns only the value read once from
	     * getDeviceId into str.
	     */
	    public static String getIMEI(Context context){
			 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			 String str=tm.getDeviceId();
			    
			    String strs = "DeviceId(IMEI) = " + tm.getDeviceId() + "\n";
			    strs += "DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion() + "\n";
		        strs += "本机号码 = " + tm.getLine1Number() + "\n";  
		        strs += "NetworkCountryIso = " + tm.getNetworkCountryIso() + "\n";
		        strs += "NetworkOperator = " + tm.getNetworkOperator() + "\n";    
		        strs += "NetworkOperatorName = " + tm.getNetworkOperatorName() + "\n";    
		        strs += "NetworkType = " + tm.getNetworkType() + "\n";    
		        strs += "PhoneType = " + tm.getPhoneType() + "\n";    
		        strs += "SimCountryIso = " + tm.getSimCountryIso() + "\n";    
		        strs += "SimOperator = " + tm.getSimOperator() + "\n";    
		        strs += "SimOperatorName = " + tm.getSimOperatorName() + "\n";    
		        strs += "SimSerialNumber = " + tm.getSimSerialNumber() + "\n";    
		        strs += "SimState = " + tm.getSimState() + "\n";    
		        strs += "SubscriberId(IMSI) = " + tm.getSubscriberId() + "\n";    
		        strs += "VoiceMailNumber = " + tm.getVoiceMailNumber() + "\n";

		        strs += "sdk版本 = " + Build.VERSION.SDK + "\n";    
		        strs += "版本号 = " + Build.VERSION.RELEASE + "\n";    
		        strs += "手机型号 = " + Build.MODEL + "\n";
		        
		        return str;
	}
}
