/*
 * Tests the "process" menu's three screens (network detail, SIM info and network info) under
 * Robolectric. Each test first shapes the shadowed system services: connectivity, telephony,
 * subscriptions, traffic counters and Wi-Fi. It then walks from the start screen through the
 * permission gate to the menu, opens one row and reads the screen's TextViews. The services must
 * be shaped before the screen opens, because every test asserts on the text right after opening.
 * setUp grants the gate's permissions, so opening the menu raises no prompt. Tests that revoke
 * phone state do it after the menu is already showing.
 */
package com.dranonor.devicesettings.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

/** J24-J26: the "process" button's menu and its three screens. */
@RunWith(RobolectricTestRunner.class)
public class NetworkScreensTest {
    /**
     * Robolectric gives each test a fresh application, so shadow settings made in one test do not
     * carry into the next.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shared shadowed ConnectivityManager, taken from the application in setUp; activate and the
     * direct shadow calls all change this one instance.
     */
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        // These are the same two permissions as StartJobsTest.GATE; granting them up front lets
        // the start screen's button open the menu directly instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Home, "process", past the permission gate to its menu. */
    private static MainInfoActivity menu() {
        StartActivity start = AppFlow.start();
        // With the gate already granted, this click starts MainInfoActivity at once, and
        // AppFlow.next picks that activity up.
        start.findViewById(R.id.btn_process).performClick();
        return AppFlow.next(start, MainInfoActivity.class);
    }

    /** The "process" menu's row `row`. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        // Each call starts again from a fresh start screen and menu, so a test can open a screen
        // twice, as the SIM test does after changing the SIM state.
        MainInfoActivity menu = menu();
        menu.findViewById(row).performClick();
        return AppFlow.next(menu, screen);
    }

    /** Makes a connected network of the given type (and mobile subtype) the active one. */
    static NetworkInfo activate(ConnectivityManager cm, int type, int subtype, String typeName) {
        // The arguments are, in order: detailed state, type, subtype, available = true, and state
        // CONNECTED, so both state getters report a connected network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        // getTypeName() returns this field, so the name given here is what the detail screen
        // prints, for example "WIFI" in "Type  :  WIFI".
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        // Registers a Network with its info before marking the info active, so getActiveNetwork()
        // has a Network to return for the per-network link properties and capabilities below.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(type), info);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The info is returned so callers can adjust it afterwards, for example setRoaming(true)
        // in the mobile tests.
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void networkDetailShowsActiveNetworkAndUpdatesEachSection() throws Exception {
        activate(cm, ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        Network network = cm.getActiveNetwork();
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName("wlan0");
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        lp.setDnsServers(Collections.singletonList(InetAddress.getByName("127.0.0.1")));
        // The properties and capabilities are keyed by the active Network; this is what fills the
        // screen's second and third sections.
        shadowOf(cm).setLinkProperties(network, lp);
        shadowOf(cm).setNetworkCapabilities(network, new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setLinkDownstreamBandwidthKbps(5000).build());

        NetworkDetailActivity detail = open(R.id.rel_network_info, NetworkDetailActivity.class);
        // The actual text is passed as the failure message, so a mismatch shows what the screen
        // printed.
        assertTrue(text(detail, R.id.new_net), text(detail, R.id.new_net).contains("Type  :  WIFI\nState  :  CONNECTED"));
        String prop = text(detail, R.id.netProp);
        assertTrue(prop, prop.startsWith("Interface  :  wlan0") && prop.contains("127.0.0.1/8")
                && prop.contains("DNS Servers  :\n    127.0.0.1"));
        String cap = text(detail, R.id.netCap);
        // A Wi-Fi transport must be named "Wi-Fi" and must not also list "Cellular"; the 5000 kbps
        // bandwidth must be printed with its unit.
        assertTrue(cap, cap.contains("Wi-Fi") && !cap.contains("Cellular") && cap.contains("Internet")
                && cap.contains("Downstream Bandwidth  :  5000 Kbps"));

        // With no active network, each section's update button must replace that section's text
        // with NO_NETWORK.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Each pair is {update button, text view that the button refills}.
        int[][] sections = {{R.id.update_info, R.id.new_net}, {R.id.update_properties, R.id.netProp},
                {R.id.update_capability, R.id.netCap}};
        for (int[] s : sections) {
            detail.findViewById(s[0]).performClick();
            assertEquals(NetworkDetailActivity.NO_NETWORK, text(detail, s[1]));
        }
    }

    @Test
    public void simInfoShowsLastSubscriptionAndSimOrAsksForSim() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimCountryIso("de");
        shadowOf(tm).setSimOperator("26201");
        shadowOf(tm).setSimOperatorName("Op");
        // Two active subscriptions are set; the screen must report the second (id 2), not the
        // first.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("111").setCarrierName("First")
                        .setDisplayName("SIM 1").setMcc("310").setMnc("260").setNumber("5550001").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId("8949222").setCarrierName("Second")
                        .setDisplayName("SIM 2").setMcc("262").setMnc("1").setNumber("5550002").buildSubscriptionInfo()));

        SimInfoActivity sim = open(R.id.rel_more_info, SimInfoActivity.class);
        assertEquals("Carrier Name  :  Second\nDisplay Name  :  SIM 2\nMCC (Mobile Country Code)  :  262"
                + "\nMNC (Mobile Network Code)  :  1\nSubscription Info Number  :  5550002", text(sim, R.id.carrier_net));
        // The SIM section mixes TelephonyManager values with subscription 2's fields: its ICC id
        // 8949222 appears as the serial number and its id 2 as the subscriber id.
        assertEquals("Sim CountryIso  :  de\nSim Operator  :  26201\nSim OperatorName  :  Op"
                + "\nSim SerialNumber  :  8949222\nSim SubscriberId  :  2\nSim StateString  :  STATE_READY",
                text(sim, R.id.sim_net));

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Clears earlier toasts, so the next assertion sees only the toast raised by this second
        // opening.
        ShadowToast.reset();
        sim = open(R.id.rel_more_info, SimInfoActivity.class);
        assertEquals("Please insert Sim for more info", ShadowToast.getTextOfLatestToast());
        // With the SIM absent the screen leaves the SIM section empty and shows only the toast.
        assertEquals("", text(sim, R.id.sim_net));
    }

    @Test
    public void simInfoFillsWithoutActiveSubscriptionsAndAsksForRevokedPhoneState() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A locked SIM; the SIM section must still be filled, ending with the PIN_REQUIRED state.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        // A locked SIM has no active subscription: the list is null.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
        SimInfoActivity sim = open(R.id.rel_more_info, SimInfoActivity.class);
        assertTrue(text(sim, R.id.sim_net), text(sim, R.id.sim_net).endsWith("Sim StateString  :  PIN_REQUIRED"));

        // Phone-state access revoked in the system settings while the menu shows: the screen asks again.
        MainInfoActivity menu = menu();
        // Revoked only after the menu is open, so the SIM screen itself must raise the permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        menu.findViewById(R.id.rel_more_info).performClick();
        sim = AppFlow.next(menu, SimInfoActivity.class);
        // Grants the gate through the request the SIM screen raised; the screen must then fill as
        // before.
        StartJobsTest.answerRequest(sim, true);
        assertTrue(text(sim, R.id.sim_net), text(sim, R.id.sim_net).endsWith("Sim StateString  :  PIN_REQUIRED"));
        sim.findViewById(R.id.iv_back).performClick();
        // The back icon finishes the screen.
        assertTrue(sim.isFinishing());
    }

    @Test
    public void networkInfoFillsMobileRowsWithoutPhoneStateAndKeepsOneBanner() {
        // An LTE mobile network, marked as roaming on the returned info.
        activate(cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE").setRoaming(true);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(3).setCarrierName("Carrier X").buildSubscriptionInfo()));
        // Matches subscription id 3, so "Carrier X" is the carrier used for the data network.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(3);
        ShadowTrafficStats.setTotalRxBytes(4096);

        MainInfoActivity menu = menu();
        // Both values are saved before the screen opens, so the screen starts with them already in
        // place.
        FastSave.getInstance().saveBoolean("00i", true);
        FastSave.getInstance().saveBoolean("01q", false);
        // Phone state is denied just before opening, yet the roaming, class and received-byte rows
        // must still be filled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        menu.findViewById(R.id.rel_wifi_details).performClick();
        // A controller is taken instead of the activity so that the test can drive pause and
        // resume.
        ActivityController<NetworkInfoActivity> controller = AppFlow.shown(menu, NetworkInfoActivity.class);
        NetworkInfoActivity info = controller.get();
        assertEquals("YES", text(info, R.id.roaming));
        assertEquals("4G", text(info, R.id.netwok_class));
        assertEquals("4096", text(info, R.id.byte_rx));
        // Each resume (back from another screen) loads the banner again, in place of the last one.
        controller.pause().resume();
        // After another resume the banner container must still hold exactly one child: the new
        // banner replaces the old one rather than being added beside it.
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.ad_view)).getChildCount());
        info.findViewById(R.id.iv_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void networkInfoShowsMobileThenWifiAfterSwipe() {
        NetworkInfo mobile = activate(cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE");
        mobile.setRoaming(true);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(3).setCarrierName("Carrier X").buildSubscriptionInfo()));
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(3);
        ShadowTrafficStats.setTotalRxBytes(4096);
        // Received and sent totals are 4096 and 1024 bytes; the screen must print them
        // unformatted.
        ShadowTrafficStats.setTotalTxBytes(1024);

        NetworkInfoActivity info = open(R.id.rel_wifi_details, NetworkInfoActivity.class);
        assertEquals("Connected", text(info, R.id.connection_status));
        assertEquals("Mobile N/W", text(info, R.id.connection_type));
        assertEquals(View.VISIBLE, info.findViewById(R.id.network_rl).getVisibility());
        // The LTE subtype must be shown as "4G" and rated "Fast".
        assertEquals("4G", text(info, R.id.txt_typeName));
        assertEquals("Carrier X", text(info, R.id.txt_networkname));
        assertEquals("4G", text(info, R.id.netwok_class));
        assertEquals("Fast", text(info, R.id.nw_type));
        assertEquals("YES", text(info, R.id.roaming));
        assertEquals("4096", text(info, R.id.byte_rx));
        assertEquals("1024", text(info, R.id.byte_tx));
        // The address rows are compared with Connectivity's own results rather than fixed strings.
        assertEquals(Connectivity.getIPAddress(true), text(info, R.id.ipv4));
        assertEquals(Connectivity.getIPAddress(false), text(info, R.id.ipv6));
        assertEquals(Connectivity.getMACAddress("eth0"), text(info, R.id.MAC_ETH));

        // The active network becomes Wi-Fi before the swipe; onRefresh must re-read everything and
        // not keep the mobile values.
        activate(cm, ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ShadowTrafficStats.setTotalRxBytes(8192);
        SwipeRefreshLayout swipe = info.findViewById(R.id.swipe_container);
        // Refreshing is set on first, so the assertion below proves that onRefresh turns the
        // spinner off.
        swipe.setRefreshing(true);
        info.onRefresh();
        assertFalse(swipe.isRefreshing());
        assertEquals("Wifi", text(info, R.id.connection_type));
        // On Wi-Fi the mobile block is hidden and the Wi-Fi block is shown.
        assertEquals(View.GONE, info.findViewById(R.id.network_rl).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.wifi_rl).getVisibility());
        // The SSID is expected in quotes, as WifiInfo returns it.
        assertEquals("\"HomeNet\"", text(info, R.id.txt_wifiname));
        assertEquals("Wi-Fi", text(info, R.id.netwok_class));
        assertEquals("NO", text(info, R.id.roaming));
        // The new 8192 total proves the byte counters are read again on refresh.
        assertEquals("8192", text(info, R.id.byte_rx));
    }
}
