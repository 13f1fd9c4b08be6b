/*
 * Fills a fixed set of text views with facts about the running system, drawn from Build constants,
 * Java system properties, the ActivityManager, the process environment, a sysfs file and the
 * getprop command. onCreateView does all the reading synchronously on each view creation, calling
 * the private probes for the code name, root, SELinux and Treble, and stores nothing in fields.
 * Each probe turns a failure into a fallback text ("No", "Unknown" or an empty string) instead of
 * throwing.
 */
package com.dranonor.devicesettings.info.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranonor.devicesettings.info.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Lists the Android version, build and runtime values of the system. They are read once per view
 * creation.
 */
public class SystemFrag extends Fragment {

    /**
     * An empty public constructor, which the framework needs to recreate the fragment.
     */
    public SystemFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system, container, false);

        TextView androidNo = view.findViewById(R.id.androidNo);
        androidNo.setText(Build.VERSION.RELEASE);

        TextView buildNo = view.findViewById(R.id.buildNo);
        buildNo.setText(Build.DISPLAY);

        TextView codeName = view.findViewById(R.id.codeName);
        // The numeric API level picks a dessert name, e.g. 26 and 27 both give Oreo.
        codeName.setText(getCodeName(Build.VERSION.SDK_INT));

        TextView sdk = view.findViewById(R.id.sdk);
        sdk.setText(String.valueOf(Build.VERSION.SDK_INT));

        TextView kernel = view.findViewById(R.id.kernel);
        kernel.setText(System.getProperty("os.version"));

        TextView javaVm = view.findViewById(R.id.javaVm);
        // Two properties are joined with a space; an unset one would print as "null".
        javaVm.setText(System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));

        TextView opengl = view.findViewById(R.id.opengl);
        ActivityManager activityManager = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getGlEsVersion gives the supported OpenGL ES version as text, such as "3.2".
        opengl.setText(activityManager.getDeviceConfigurationInfo().getGlEsVersion());

        TextView rootAccess = view.findViewById(R.id.rootAccess);
        rootAccess.setText(hasSuBinary() ? "Yes" : "No");

        TextView seLinux = view.findViewById(R.id.seLinux);
        seLinux.setText(getSeLinuxMode());

        TextView security = view.findViewById(R.id.security);
        security.setText(Build.VERSION.SECURITY_PATCH);

        TextView sysUptime = view.findViewById(R.id.sysUptime);
        // elapsedRealtime counts deep sleep too, e.g. 3725 s shows as 1:02:05.
        sysUptime.setText(DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000));

        TextView treble = view.findViewById(R.id.treble);
        // Only the exact text "true" counts, so empty output from a failed getprop reads as Not
        // Supported.
        treble.setText("true".equals(getSystemProperty("ro.treble.enabled")) ? "Supported" : "Not Supported");

        TextView baseband = view.findViewById(R.id.baseband);
        String radio = Build.getRadioVersion();
        // getRadioVersion can be null; both null and empty show Unknown.
        baseband.setText(radio == null || radio.isEmpty() ? "Unknown" : radio);

        return view;
    }

    /**
     * The release's dessert name; a release newer than this list shows the platform codename.
     */
    private static String getCodeName(int sdk) {
        // Levels below 23 also take the default branch.
        switch (sdk) {
            case 23:
                return "Marshmallow";
            case 24:
            case 25:
                return "Nougat";
            case 26:
            case 27:
                return "Oreo";
            case 28:
                return "Pie";
            case 29:
                return "Quince Tart";
            case 30:
                return "Red Velvet Cake";
            case 31:
            case 32:
                return "Snow Cone";
            case 33:
                return "Tiramisu";
            case 34:
                return "Upside Down Cake";
            case 35:
                return "Vanilla Ice Cream";
            case 36:
                return "Baklava";
            default:
                return Build.VERSION.CODENAME;
        }
    }

    /**
     * A device counts as rooted when an su binary sits in a directory of its PATH.
     */
    private static boolean hasSuBinary() {
        // PATH can be unset in the process environment; then no directory is searched and the
        // answer is No.
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        // Directories are tried in PATH order, e.g. "/sbin:/system/bin" checks /sbin/su and then
        // /system/bin/su, stopping at the first that exists.
        for (String dir : path.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kernel's enforce flag: 1 is Enforcing, 0 Permissive; "Unknown" when it cannot be read.
     */
    private static String getSeLinuxMode() {
        // try-with-resources closes the reader on every path; a missing or unreadable file raises
        // an exception that is caught below.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/fs/selinux/enforce"))) {
            String line = reader.readLine();
            if ("1".equals(line)) {
                return "Enforcing";
            } else if ("0".equals(line)) {
                return "Permissive";
            }
        } catch (IOException | SecurityException ignored) {
        }
        // Also reached when the file holds something other than "0" or "1".
        return "Unknown";
    }

    /**
     * A system property read through getprop; empty when it is unset or getprop cannot run.
     */
    private static String getSystemProperty(String key) {
        try {
            // Runs getprop as a child process with the key as its own argument, and only the first
            // line of its output is read.
            Process process = Runtime.getRuntime().exec(new String[]{"getprop", key});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                // Trimming stops a trailing space or carriage return from defeating the exact
                // "true" comparison in onCreateView.
                return line == null ? "" : line.trim();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
