/*
 * Checks NetworkUtils against Robolectric's shadowed connectivity, telephony and Wi-Fi services:
 * Wi-Fi detection, the mapping of cellular subtypes to GPRS, UMTS or 0, Wi-Fi taking precedence in
 * getNetworkType, and the MAC address read. The helpers set the active network and the cellular
 * type on the shared application context before each call. The bare context, whose
 * getSystemService answers null for every name, checks that each method falls back to false, 0 or
 * an empty string.
 */
package com.android.dyoptisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** A context without any system service. */
    private final Context bare = new ContextWrapper(context) {
        @Override
        public Object getSystemService(String name) {
            return null;
        }
    };

    /**
     * A negative type leaves no active network at all (null); otherwise connected sets both the
     * detailed state and the connected flag, with subtype 0 and the network marked available.
     */
    private void network(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected));
    }

    /**
     * Only the telephony type changes; the active network stays as network last set it.
     */
    private void cellular(int networkType) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(networkType);
    }

    @Test
    public void wifiConnectedOnlyForAConnectedWifiNetwork() {
        network(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(NetworkUtils.isWifiConnected(context));
        network(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(NetworkUtils.isWifiConnected(context));
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(NetworkUtils.isWifiConnected(context));
        // No active network must not count as Wi-Fi.
        network(-1, false);
        assertFalse(NetworkUtils.isWifiConnected(context));
        assertFalse(NetworkUtils.isWifiConnected(bare));
    }

    @Test
    public void networkTypeMapsCellularTypesAndPrefersWifi() {
        // A connected mobile network is active, so the telephony subtype alone decides each result
        // below.
        network(ConnectivityManager.TYPE_MOBILE, true);
        int[] gprs = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_1xRTT};
        int[] umts = {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B};
        for (int type : gprs) {
            cellular(type);
            assertEquals("type " + type, NetworkUtils.GPRS, NetworkUtils.getNetworkType(context));
        }
        for (int type : umts) {
            cellular(type);
            assertEquals("type " + type, NetworkUtils.UMTS, NetworkUtils.getNetworkType(context));
        }
        // LTE and unknown fall outside both groups and map to 0.
        cellular(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(0, NetworkUtils.getNetworkType(context));
        cellular(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals(0, NetworkUtils.getNetworkType(context));

        // UMTS stays set, yet a connected Wi-Fi network must yield WIFI, so Wi-Fi wins over the
        // cellular type.
        cellular(TelephonyManager.NETWORK_TYPE_UMTS);
        network(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(NetworkUtils.WIFI, NetworkUtils.getNetworkType(context));
        assertEquals(0, NetworkUtils.getNetworkType(bare));
    }

    @Test
    public void macAddressOrEmpty() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(manager).setConnectionInfo(info);
        assertEquals("0a:1b:2c:3d:4e:5f", NetworkUtils.getWifiMacAddress(context));
        // WifiInfo's setter turns null into its default address: clear the field itself
        ReflectionHelpers.setField(info, "mMacAddress", null);
        assertEquals("", NetworkUtils.getWifiMacAddress(context));
        // The shadow never answers null: a manager of its own does
        final WifiManager noInfo = new WifiManager(context, ReflectionHelpers.<IWifiManager>getField(manager, "mService"), null) {
            @Override
            public WifiInfo getConnectionInfo() {
                return null;
            }
        };
        // Every service lookup through this context returns the null-info manager, which covers a
        // missing WifiInfo.
        assertEquals("", NetworkUtils.getWifiMacAddress(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return noInfo;
            }
        }));
        // The same empty result is expected when there is no WifiManager at all.
        assertEquals("", NetworkUtils.getWifiMacAddress(bare));
    }
}
