package com.android.dyoptisdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Reports the device's connection state through static queries on Android system services, keeping
 * no state between calls. isWifiConnected checks whether the active network is a connected Wi-Fi
 * network. getNetworkType builds on it: it returns WIFI when that holds and otherwise maps the
 * telephony network type to GPRS or UMTS, or 0 when nothing matches. getWifiMacAddress reads the
 * address from the current Wi-Fi connection info and falls back to an empty string whenever the
 * service or the info is absent.
 */
public final class NetworkUtils {
    /**
     * Returns false in four cases: the connectivity service is missing, there is no active
     * network, the network is not connected, or its type is anything other than Wi-Fi. The flag
     * becomes true only on the last branch.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        boolean wifiConnected = false;
        if (connectivityManager == null) {
            wifiConnected = false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                wifiConnected = false;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiConnected = true;
            }
                
        }
        
        return wifiConnected;
    }
    
    /**
     * Wi-Fi takes precedence over any cellular radio. For example, a device on Wi-Fi whose radio
     * reports HSPA still yields WIFI (1).
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;
        if (isWifiConnected(context)) {
            networkType = WIFI;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Types not listed here, including unknown ones, leave networkType at 0.
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = GPRS;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = UMTS;
                        break;
                }
            }
        }

        return networkType;
    }

    /**
     * Return codes of getNetworkType; 0 means none of these was detected.
     */
    public final static int WIFI = 1;
    public final static int GPRS = 2;
    public final static int UMTS = 3;

    /**
     * Never returns null, because every missing step yields the empty string.
     */
    public static String getWifiMacAddress(Context context) {
        String address = "";
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            address = "";
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
                address = "";
            } else {
                address = wifiInfo.getMacAddress();
            }
        }

        return address;
    }
}
