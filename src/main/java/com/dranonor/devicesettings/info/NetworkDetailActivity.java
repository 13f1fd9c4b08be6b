/*
 * Builds three text reports about the active network, one each from its NetworkInfo,
 * LinkProperties and NetworkCapabilities, and shows them in three text views. onCreate wires the
 * views and fills all three reports once. After that, each report is rebuilt only when its update
 * view is tapped, and each looks up the active network again, so the reports can describe
 * different networks if it changes between taps. The three info images each open a fixed
 * explanatory dialog, and back navigation finishes the screen with the package's exit slide.
 */
package com.dranonor.devicesettings.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.InetAddress;

/**
 * Shows the active network's connection, link properties and capabilities. Each section is read
 * again by its update view, and its image opens a dialog that explains it.
 */
public class NetworkDetailActivity extends AppCompatActivity {

    /**
     * Written into a section's view when no network is active, so all three sections read the same
     * in that case.
     */
    static final String NO_NETWORK = "No active network";

    ImageView iv_back;
    /**
     * Loaded once in onCreate and shared by every tapped view, so it must be set before any
     * listener can fire.
     */
    Animation push_animation;
    TextView new_net, netProp, netCap;
    TextView update_info, update_properties, update_capability;
    ImageView update_info_img, update_properties_img, update_capability_img;
    /**
     * Held for the activity's life and queried on every update, so no report is cached.
     */
    ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with overridePendingTransitionExit in onBackPressed, so the screen slides in from
        // the right and leaves the way it came.
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_network_detail);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
        // Must be assigned before any show method runs, since all three read it.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // onBackPressed is overridden below to finish with the exit slide, so the back
                // image and the system back key leave the screen the same way.
                onBackPressed();
            }
        });

        new_net = findViewById(R.id.new_net);
        netProp = findViewById(R.id.netProp);
        netCap = findViewById(R.id.netCap);

        update_info = findViewById(R.id.update_info);
        update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Rebuilds only the connection report, from the network that is active now.
                showConnection();
            }
        });
        update_properties = findViewById(R.id.update_properties);
        update_properties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                showLinkProperties();
            }
        });
        update_capability = findViewById(R.id.update_capability);
        update_capability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                showCapabilities();
            }
        });

        update_info_img = findViewById(R.id.update_info_img);
        update_info_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info images only explain their section; they do not refresh it.
                showInfoDialog(R.string.dialog_title_net_connection, R.string.dialog_message_net_connection);
            }
        });
        update_properties_img = findViewById(R.id.update_properties_img);
        update_properties_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(R.string.dialog_title_link_properties, R.string.dialog_message_link_properties);
            }
        });
        update_capability_img = findViewById(R.id.update_capability_img);
        update_capability_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(R.string.dialog_title_net_capability, R.string.dialog_message_net_capability);
            }
        });

        // The initial fill runs after every view and the manager are assigned, because each show
        // method writes to a view found above.
        showConnection();
        showLinkProperties();
        showCapabilities();
    }

    /**
     * A plain dialog with one OK button; its null listener means a tap just dismisses it.
     */
    private void showInfoDialog(int title, int message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The connection of the active network: its type, state and flags.
     */
    private void showConnection() {
        // getActiveNetwork gives null when there is no default network; each section checks this
        // on its own.
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            new_net.setText(NO_NETWORK);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Network  :  ").append(network);
        // NetworkInfo can be null for a network that has just gone away; then the detail lines are
        // skipped and only the network and metered lines remain.
        NetworkInfo info = connectivityManager.getNetworkInfo(network);
        if (info != null) {
            sb.append("\nType  :  ").append(info.getTypeName());
            // The subtype is added in brackets only when present, e.g. type MOBILE with subtype
            // LTE shows "MOBILE (LTE)"; an empty subtype leaves the type alone.
            if (info.getSubtypeName() != null && !info.getSubtypeName().isEmpty()) {
                sb.append(" (").append(info.getSubtypeName()).append(")");
            }
            sb.append("\nState  :  ").append(info.getState())
                    .append("\nDetailed State  :  ").append(info.getDetailedState())
                    .append("\nAvailable  :  ").append(info.isAvailable() ? "YES" : "NO")
                    .append("\nRoaming  :  ").append(info.isRoaming() ? "YES" : "NO")
                    .append("\nFailover  :  ").append(info.isFailover() ? "YES" : "NO");
            if (info.getExtraInfo() != null) {
                sb.append("\nExtra Info  :  ").append(info.getExtraInfo());
            }
            if (info.getReason() != null) {
                sb.append("\nReason  :  ").append(info.getReason());
            }
        }
        // Metered is asked of the manager for the default network, not of info, so it is printed
        // even when info is null.
        sb.append("\nMetered  :  ").append(connectivityManager.isActiveNetworkMetered() ? "YES" : "NO");
        new_net.setText(sb.toString());
    }

    /**
     * The active network's interface, addresses, DNS servers, domains and routes.
     */
    private void showLinkProperties() {
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            netProp.setText(NO_NETWORK);
            return;
        }
        // Link properties can be null when the network is lost between the two calls, hence "Not
        // available" rather than NO_NETWORK.
        LinkProperties lp = connectivityManager.getLinkProperties(network);
        if (lp == null) {
            netProp.setText("Not available");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Interface  :  ").append(lp.getInterfaceName());
        sb.append("\nAddresses  :");
        for (LinkAddress address : lp.getLinkAddresses()) {
            sb.append("\n    ").append(address);
        }
        sb.append("\nDNS Servers  :");
        // Servers print as bare host addresses; an empty list leaves the heading alone on its
        // line.
        for (InetAddress dns : lp.getDnsServers()) {
            sb.append("\n    ").append(dns.getHostAddress());
        }
        // getDomains gives a single string and may be null; then the whole line is left out.
        if (lp.getDomains() != null) {
            sb.append("\nDomains  :  ").append(lp.getDomains());
        }
        sb.append("\nRoutes  :");
        for (RouteInfo route : lp.getRoutes()) {
            sb.append("\n    ").append(route);
        }
        netProp.setText(sb.toString());
    }

    /**
     * The active network's transports, capabilities and bandwidths.
     */
    private void showCapabilities() {
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            netCap.setText(NO_NETWORK);
            return;
        }
        // Capabilities, like link properties, can be null when the network is lost between calls.
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
        if (nc == null) {
            netCap.setText("Not available");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Transports  :");
        // Each appendIf adds an indented line only for a true flag, so a section lists just what
        // is present and can end up with its heading alone.
        appendIf(sb, nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR), "Cellular");
        appendIf(sb, nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI), "Wi-Fi");
        appendIf(sb, nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH), "Bluetooth");
        appendIf(sb, nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET), "Ethernet");
        appendIf(sb, nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN), "VPN");
        sb.append("\nCapabilities  :");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET), "Internet");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED), "Validated");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL), "Captive portal");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED), "Not metered");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING), "Not roaming");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED), "Not restricted");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN), "Not VPN");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED), "Trusted");
        appendIf(sb, nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_MMS), "MMS");
        // The platform's bandwidth estimates are printed as reported, including 0.
        sb.append("\nDownstream Bandwidth  :  ").append(nc.getLinkDownstreamBandwidthKbps()).append(" Kbps");
        sb.append("\nUpstream Bandwidth  :  ").append(nc.getLinkUpstreamBandwidthKbps()).append(" Kbps");
        netCap.setText(sb.toString());
    }

    /**
     * Shared by both flag lists in showCapabilities; a false flag writes nothing.
     */
    private static void appendIf(StringBuilder sb, boolean has, String name) {
        if (has) {
            sb.append("\n    ").append(name);
        }
    }

    @Override
    public void onBackPressed() {
        // finish comes first so that the exit transition set right after applies to this screen
        // leaving.
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }
}
