/*
 * Robolectric tests of the Connectivity helper. They check how the active network's type and
 * subtype map to a class label and a fast flag, how a disconnected or missing network is reported,
 * and how the IP and MAC lookups match what java.net reports for the host's interfaces.
 */
package com.dranonor.devicesettings.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The rules NetworkInfoActivity's rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Checks one type/subtype pair after NetworkScreensTest.activate is called with it; each
     * assertion message names the pair, so a failing row is easy to find.
     */
    private void assertNetwork(int type, int subtype, String networkClass, boolean fast) {
        NetworkScreensTest.activate(cm, type, subtype, "");
        String at = type + "/" + subtype;
        assertEquals(at, networkClass, Connectivity.getNetworkClass(app));
        assertEquals(at, fast, Connectivity.isConnectedFast(app));
        assertTrue(at, Connectivity.isConnected(app));
    }

    @Test
    public void networkClassAndSpeedFollowTheActiveNetworkType() {
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // Subtypes map to a generation: GPRS and 1xRTT give slow 2G, EVDO and HSPA+ give fast 3G,
        // LTE gives 4G, NR gives 5G, and an unknown subtype gives a slow Unknown.
        assertNetwork(mobile, TelephonyManager.NETWORK_TYPE_GPRS, "2G", false);
        assertNetwork(mobile, TelephonyManager.NETWORK_TYPE_1xRTT, "2G", false);
        assertNetwork(mobile, TelephonyManager.NETWORK_TYPE_EVDO_0, "3G", true);
        assertNetwork(mobile, TelephonyManager.NETWORK_TYPE_HSPAP, "3G", true);
        assertNetwork(mobile, TelephonyManager.NETWORK_TYPE_LTE, "4G", true);
        assertNetwork(mobile, TelephonyManager.NETWORK_TYPE_NR, "5G", true);
        assertNetwork(mobile, TelephonyManager.NETWORK_TYPE_UNKNOWN, "Unknown", false);
        assertTrue(Connectivity.isConnectedMobile(app) && !Connectivity.isConnectedWifi(app));
        assertNetwork(ConnectivityManager.TYPE_WIFI, 0, "Wi-Fi", true);
        assertTrue(Connectivity.isConnectedWifi(app) && !Connectivity.isConnectedMobile(app));
        // Ethernet has no class label but still counts as fast; Bluetooth counts as neither.
        assertNetwork(ConnectivityManager.TYPE_ETHERNET, 0, "Unknown", true);
        assertNetwork(ConnectivityManager.TYPE_BLUETOOTH, 0, "Unknown", false);

        // Once the same network info is marked disconnected, the fast flag is false too and the
        // class falls back to Unknown.
        shadowOf(Connectivity.getNetworkInfo(app)).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        assertFalse(Connectivity.isConnected(app) || Connectivity.isConnectedFast(app));
        assertEquals("Unknown", Connectivity.getNetworkClass(app));
        // With no active network at all, every check must answer false instead of throwing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Connectivity.isConnected(app) || Connectivity.isConnectedWifi(app)
                || Connectivity.isConnectedMobile(app) || Connectivity.isConnectedFast(app));
        assertEquals("Unknown", Connectivity.getNetworkClass(app));
    }

    /**
     * Each IP family gives a non-loopback address of its own family held by some interface, or ""
     * if none is; each interface's MAC is its own.
     */
    @Test
    public void addressesKeepToTheAskedFamilyAndInterface() throws Exception {
        for (boolean v4 : new boolean[]{true, false}) {
            boolean any = false;
            boolean held = false;
            String got = Connectivity.getIPAddress(v4);
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(intf.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && (a instanceof Inet4Address) == v4) {
                        any = true;
                        // An IPv6 address may carry a zone suffix such as %eth0; it is stripped
                        // before comparing, and the helper's own result must not contain one.
                        held |= a.getHostAddress().replaceFirst("%.*", "").equals(got);
                    }
                }
            }
            // When matching addresses exist, the helper must return one of them; when none exist,
            // it must return the empty string.
            assertTrue("v4=" + v4 + " got " + got, any ? held && !got.contains("%") : got.isEmpty());
        }
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            StringBuilder mac = new StringBuilder();
            byte[] hw = intf.getHardwareAddress();
            for (int i = 0; hw != null && i < hw.length; i++) {
                // Each byte becomes two uppercase hex digits, joined by colons; %02X prints a
                // negative byte as unsigned, so -85 gives AB. An interface with no hardware
                // address expects the empty string.
                mac.append(i > 0 ? ":" : "").append(String.format("%02X", hw[i]));
            }
            assertEquals(intf.getName(), mac.toString(), Connectivity.getMACAddress(intf.getName()));
        }
    }
}
