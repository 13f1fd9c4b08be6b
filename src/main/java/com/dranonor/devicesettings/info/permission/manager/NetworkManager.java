/*
 * Downloads the tracker list, then each requested package's reports, from a web service, parses
 * the JSON answers and hands the results to DatabaseManager. Each getReports call starts a new
 * thread, which fetches trackers first and then walks the packages in order, one GET per package.
 * Every listener callback is posted through a main-looper Handler, so progress, error and success
 * arrive on the main thread in the order they were posted. The first network or parse failure
 * posts onError and ends the run, keeping whatever was already stored.
 */
package com.dranonor.devicesettings.info.permission.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.listener.NetworkListener;
import com.dranonor.devicesettings.info.permission.object.Report;
import com.dranonor.devicesettings.info.permission.object.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fetches trackers and reports from the tracker-reports web service and stores them through
 * DatabaseManager. The work runs on a background thread; the listener is called on the main thread.
 *
 * The base address is the string "base_url" of the preferences file "tracker_service", or the
 * string resource exodus when unset. Calls: GET base + get_trackers answers
 * {"trackers": [{"id", "name", "website", "code_signature", "network_signature", "description"}]};
 * GET base + get_reports (with the package name) answers {"reports": [{"id", "version",
 * "version_code", "creation_date", "update_date", "source", "trackers": [tracker ids]}]}, an empty
 * array for an unknown package. Dates are UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class NetworkManager {
    /**
     * Preferences file and key that getBaseUrl reads; a value written here redirects every later
     * fetch.
     */
    public static final String PREFERENCES = "tracker_service";
    public static final String BASE_URL = "base_url";

    /**
     * Milliseconds, applied both to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private static NetworkManager instance;

    /**
     * Bound to the main looper whichever thread builds the singleton, so callbacks run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(BASE_URL, context.getString(R.string.exodus));
    }

    public void getReports(Context context, final NetworkListener listener, final ArrayList<String> packageNames) {
        // Only the application context crosses into the thread, so a finishing activity is not
        // kept alive by a running download.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker walks its own copy of the list, taken when the thread starts.
                fetchReports(appContext, listener, new ArrayList<>(packageNames));
            }
        }).start();
    }

    private void fetchReports(Context context, NetworkListener listener, List<String> packageNames) {
        String baseUrl = getBaseUrl(context);
        // Resource paths are appended directly, so a base without a trailing slash gets one: a
        // base ending in /api becomes /api/ before get_trackers is added.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);

        String answer;
        try {
            answer = get(baseUrl + context.getString(R.string.get_trackers));
        } catch (IOException e) {
            postError(listener, context.getString(R.string.get_trackers_connection));
            return;
        }
        // Trackers are stored before any report so that the tracker ids inside reports can be
        // resolved by DatabaseManager.getTrackers.
        try {
            databaseManager.insertOrUpdateTrackers(parseTrackers(answer));
        } catch (JSONException e) {
            postError(listener, context.getString(R.string.json_error));
            return;
        }

        int total = packageNames.size();
        int finished = 0;
        for (String packageName : packageNames) {
            try {
                // The get_reports resource is a format pattern that takes the package name,
                // encoded so that characters unsafe in a URI do not break the path.
                answer = get(baseUrl + String.format(context.getString(R.string.get_reports), Uri.encode(packageName)));
            } catch (IOException e) {
                postError(listener, context.getString(R.string.get_reports_connection));
                return;
            }
            try {
                // Each package's reports replace its stored ones in a transaction of their own, so
                // a later failure leaves earlier packages updated.
                databaseManager.insertOrUpdateReports(packageName, parseReports(answer));
            } catch (JSONException | ParseException e) {
                postError(listener, context.getString(R.string.json_error));
                return;
            }
            finished++;
            // Integer percentage, rounded down: 1 of 3 gives 33 and 3 of 3 gives 100. total is at
            // least 1 here because the loop runs only for a non-empty list.
            postProgress(listener, total, finished, finished * 100 / total);
        }

        // Reached only when every package succeeded; an empty package list reaches it right after
        // the tracker update.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    private String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            // Any status other than 200, redirects included, is raised as an IOException, so the
            // caller reports it as a connection failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + address);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoding once, after the whole body is read, keeps a UTF-8 character that is
                // split across two buffer reads intact.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // Runs even after a bad status or a read error, releasing the connection.
            connection.disconnect();
        }
    }

    private List<Tracker> parseTrackers(String answer) throws JSONException {
        JSONArray array = new JSONObject(answer).getJSONArray("trackers");
        List<Tracker> trackers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Tracker tracker = new Tracker();
            // id and name are required: a missing one throws JSONException and aborts the whole
            // tracker update, while the other fields fall back to an empty string.
            tracker.id = object.getLong("id");
            tracker.name = object.getString("name");
            tracker.website = object.optString("website");
            tracker.codeSignature = object.optString("code_signature");
            tracker.networkSignature = object.optString("network_signature");
            tracker.description = object.optString("description");
            trackers.add(tracker);
        }
        return trackers;
    }

    private List<Report> parseReports(String answer) throws JSONException, ParseException {
        // A new formatter per call, since SimpleDateFormat keeps parsing state; the literal Z
        // together with the UTC zone reads the timestamps as UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray array = new JSONObject(answer).getJSONArray("reports");
        List<Report> reports = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Report report = new Report();
            report.id = object.getLong("id");
            report.version = object.optString("version");
            // A missing version code reads as 0.
            report.versionCode = object.optLong("version_code");
            report.creationDate = parseDate(format, object, "creation_date");
            report.updateDate = parseDate(format, object, "update_date");
            report.source = object.optString("source");
            // Every report must have a trackers array; a report without one fails the whole
            // package.
            JSONArray trackers = object.getJSONArray("trackers");
            for (int j = 0; j < trackers.length(); j++) {
                report.trackers.add(trackers.getLong(j));
            }
            reports.add(report);
        }
        return reports;
    }

    private Date parseDate(SimpleDateFormat format, JSONObject object, String key) throws ParseException {
        String value = object.optString(key);
        // An absent or empty date gives null; any other text that the pattern cannot parse throws
        // ParseException, which ends the run with json_error.
        return value.isEmpty() ? null : format.parse(value);
    }

    private void postProgress(final NetworkListener listener, final int total, final int finished, final int percentage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(total, finished, percentage);
            }
        });
    }

    private void postError(final NetworkListener listener, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }
}
