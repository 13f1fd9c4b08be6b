// Stands in for the tracker-reports web service that NetworkManager calls: a small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver only) answering from stubs/server/tracker-reports.json.
package com.dranonor.devicesettings.info.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET /trackers answers {"trackers": [...]}, the data file's "trackers" array.
 * GET /reports/{package} answers {"reports": [...]}, the data file's "reports" entry for that
 * package, or {"reports": []} for a package the file does not know. Anything else is a 404.
 *
 * Start: java stubs/server/com/dranonor/devicesettings/info/stubs/TrackerReportsServer.java [port [data file]]
 * (from the repository root; port 8765 and stubs/server/tracker-reports.json by default).
 */
public class TrackerReportsServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String DATA_FILE = "stubs/server/tracker-reports.json";

    private final File dataFile;
    private HttpServer server;
    private String trackers;
    private Map<String, String> reports;

    /**
     * Serves stubs/server/tracker-reports.json, found from the repository root or from a module
     * folder beside stubs/.
     */
    public TrackerReportsServer() throws FileNotFoundException {
        this(defaultDataFile());
    }

    public TrackerReportsServer(File dataFile) {
        this.dataFile = dataFile;
    }

    private static File defaultDataFile() throws FileNotFoundException {
        for (String path : new String[]{DATA_FILE, "../" + DATA_FILE}) {
            File file = new File(path);
            if (file.isFile()) {
                return file;
            }
        }
        throw new FileNotFoundException(DATA_FILE + " from " + new File("").getAbsolutePath());
    }

    /**
     * Reads the data file and listens on 127.0.0.1:port; port 0 picks a free port (see getPort).
     */
    public void start(int port) throws IOException {
        Map<String, String> data = new Json(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).members();
        trackers = data.get("trackers");
        reports = new Json(data.get("reports")).members();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base address to store as NetworkManager's "base_url" preference.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"error\": \"method not allowed\"}";
        } else if (path.equals("/trackers")) {
            body = "{\"trackers\": " + trackers + "}";
        } else if (path.startsWith("/reports/") && path.length() > "/reports/".length()) {
            String packageName = URLDecoder.decode(path.substring("/reports/".length()), "UTF-8");
            String found = reports.get(packageName);
            body = "{\"reports\": " + (found == null ? "[]" : found) + "}";
        } else {
            status = 404;
            body = "{\"error\": \"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final TrackerReportsServer reportsServer = args.length > 1
                ? new TrackerReportsServer(new File(args[1])) : new TrackerReportsServer();
        reportsServer.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                reportsServer.stop();
            }
        }));
        System.out.println("Tracker-reports stand-in on " + reportsServer.getBaseUrl()
                + " serving " + reportsServer.dataFile.getPath());
    }

    /**
     * Just enough JSON reading for the data file: an object's members as the raw text of their
     * values.
     */
    static class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Map<String, String> members() {
            Map<String, String> result = new LinkedHashMap<>();
            space();
            expect('{');
            space();
            if (peek() == '}') {
                pos++;
                return result;
            }
            while (true) {
                space();
                String key = string();
                space();
                expect(':');
                space();
                int start = pos;
                value();
                result.put(key, text.substring(start, pos));
                space();
                if (peek() == ',') {
                    pos++;
                } else {
                    expect('}');
                    return result;
                }
            }
        }

        private void value() {
            char c = peek();
            if (c == '"') {
                string();
            } else if (c == '{' || c == '[') {
                int depth = 0;
                do {
                    c = peek();
                    if (c == '"') {
                        string();
                        continue;
                    }
                    if (c == '{' || c == '[') {
                        depth++;
                    } else if (c == '}' || c == ']') {
                        depth--;
                    }
                    pos++;
                } while (depth > 0);
            } else {
                while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
                    pos++;
                }
            }
        }

        private String string() {
            expect('"');
            StringBuilder builder = new StringBuilder();
            while (true) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return builder.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'b': builder.append('\b'); break;
                        case 'f': builder.append('\f'); break;
                        case 'n': builder.append('\n'); break;
                        case 'r': builder.append('\r'); break;
                        case 't': builder.append('\t'); break;
                        case 'u':
                            builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: builder.append(e);
                    }
                } else {
                    builder.append(c);
                }
            }
        }

        private void space() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            if (pos >= text.length()) {
                throw new IllegalArgumentException("JSON ends early");
            }
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + pos);
            }
            pos++;
        }
    }
}
