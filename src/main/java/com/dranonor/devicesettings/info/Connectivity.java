/*
 * Answers questions about the device's network from three sources: the ConnectivityManager's
 * active-network info, the Java list of network interfaces, and the TrafficStats counters. The
 * four isConnected checks and getNetworkClass each fetch the active info afresh through
 * getNetworkInfo, so every call reflects the network at that moment and nothing is kept between
 * calls. The address helpers walk the interfaces and return the first match, turning any exception
 * into an empty string, so callers must read "" as "not found".
 */
package com.dranonor.devicesettings.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers about the active network, the device's addresses and its traffic counters.
 */
public class Connectivity {

    /**
     * The active network's info, or null when there is none.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // The cast relies on the system returning a ConnectivityManager for this service name;
        // getActiveNetworkInfo then gives null when no network is active, which each caller below
        // checks before use.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        // A network can be active yet not connected, for example while it is still connecting, so
        // both null and the connected flag are tested.
        return (info != null && info.isConnected());
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        // Type and subtype are passed as plain ints; for example, a connected mobile network of
        // subtype LTE falls to the default branch of isConnectionFast and counts as fast.
        return (info != null && info.isConnected() && Connectivity.isConnectionFast(info.getType(), info.getSubtype()));
    }

    /**
     * Wi-Fi and Ethernet count as fast; on mobile the 2G-class subtypes and unknown are slow.
     */
    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // Only the listed subtypes are slow, so any mobile subtype not named here counts as
            // fast.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                default:
                    return true;
            }
        } else {
            // Types other than Wi-Fi, Ethernet and mobile, such as Bluetooth, are reported as
            // slow.
            return false;
        }
    }

    /**
     * "Wi-Fi" on Wi-Fi, the mobile generation (2G to 5G) on mobile, otherwise "Unknown".
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        // An absent or disconnected network gives the same "Unknown" as an unrecognised type, so
        // the result does not tell these cases apart.
        if (info == null || !info.isConnected()) {
            return "Unknown";
        }
        // Ethernet and other non-mobile types pass both checks and reach the final "Unknown".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wi-Fi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                // IWLAN is grouped with LTE under 4G.
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "Unknown";
            }
        }
        return "Unknown";
    }

    /**
     * The first non-loopback address of the asked family (IPv4 or IPv6), without an IPv6 zone
     * suffix; "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces are visited in the order the platform lists them, and the first address
            // of the asked family wins, so a device with several interfaces reports just one
            // address.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // An IPv6 address may carry a zone after '%', e.g. "fe80::1%wlan0"
                                // becomes "fe80::1"; an address without '%' is returned whole.
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no address of the asked family exists or any step throws.
        return "";
    }

    /**
     * The hardware address of the named interface as "AA:BB:..", or "" when the interface or its
     * address cannot be read.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // A null name skips the filter, so the first interface listed decides the result;
                // a name matches case-insensitively, e.g. "WLAN0" finds wlan0.
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName))
                    continue;
                // The first matching interface ends the search: a null hardware address returns ""
                // at once rather than trying further interfaces.
                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (byte b : mac)
                    buf.append(String.format("%02X:", b));
                // Each byte was written with a trailing colon, so the last one is removed; e.g.
                // bytes 0x0A and 0xFF build "0A:FF:" and end as "0A:FF". An empty address skips
                // the removal and yields "".
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Total bytes received by the device since boot, as text.
     */
    public static String getBytesRecieved() {
        // The counter is turned into text as is, so TrafficStats.UNSUPPORTED would appear as its
        // number.
        return String.valueOf(TrafficStats.getTotalRxBytes());
    }

    /**
     * Total bytes sent by the device since boot, as text.
     */
    public static String getBytesTransmitted() {
        return String.valueOf(TrafficStats.getTotalTxBytes());
    }
}
