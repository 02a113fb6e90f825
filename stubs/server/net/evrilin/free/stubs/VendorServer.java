/*
 * Stand-in for the vendor's check and api servers, which can't be had: a small working replacement
 * on com.sun.net.httpserver, on a free loopback port. start() also points the app's settings
 * evrilin.check_server and evrilin.api_server at it. Its data are stubs/spy_apps.txt (known spy
 * apps, one package a line) and stubs/heuristic_weights.csv (permission,weight,note).
 */
package net.evrilin.free.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class VendorServer {
    private static final String BOM = "\uFEFF";

    private final HttpServer server;
    private final Set<String> spyHashes = new HashSet<>();
    private final Map<String, Integer> weights = new LinkedHashMap<>();
    private final Map<String, String> notes = new LinkedHashMap<>();
    /** Each analysis request received, as "package,app name,sha1"; its receipt number is its index + 1. */
    public final List<String> analysisRequests = new ArrayList<>();

    public VendorServer(Path dataDir) throws IOException {
        for (String pkg : Files.readAllLines(dataDir.resolve("spy_apps.txt"))) {
            if (!pkg.isBlank()) spyHashes.add(DigestUtils.sha1Hex(pkg.trim()));
        }
        for (String line : Files.readAllLines(dataDir.resolve("heuristic_weights.csv"))) {
            String[] f = line.split(",", 3);
            if (f.length < 3) continue;
            weights.put(f[0].trim(), Integer.parseInt(f[1].trim()));
            notes.put(f[0].trim(), f[2].trim());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hash_check.php", ex -> answer(ex, spyHashes.contains(param(ex.getRequestURI().getRawQuery(), "data")) ? "1" : "0"));
        server.createContext("/heuristic_post.php", ex -> answer(ex, heuristic(hexToText(param(body(ex), "client_request")))));
        server.createContext("/heuristic_test.php", ex -> answer(ex, hexToText(param(ex.getRequestURI().getRawQuery(), "client_request"))));
        server.createContext("/analysis_request.php", ex -> {
            String request = hexToText(param(body(ex), "client_request"));
            int receipt;
            synchronized (analysisRequests) {
                analysisRequests.add(request);
                receipt = analysisRequests.size();
            }
            answer(ex, Integer.toString(receipt));
        });
    }

    /** Starts a server on the project's stubs/ data and points both settings at it. */
    public static VendorServer start() throws IOException {
        VendorServer vendor = new VendorServer(Paths.get("stubs"));
        vendor.server.start();
        String base = "http://127.0.0.1:" + vendor.server.getAddress().getPort();
        System.setProperty("evrilin.check_server", base);
        System.setProperty("evrilin.api_server", base);
        return vendor;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * "package,app name,language,permission,..." → "percent~note,note" and a line break (the app's
     * detail drops the answer's last character), or "0" when no permission weighs.
     */
    String heuristic(String request) {
        String[] fields = request.split(",");
        int percent = 0;
        List<String> found = new ArrayList<>();
        for (int i = 3; i < fields.length; i++) {
            Integer weight = weights.get(fields[i]);
            if (weight != null) {
                percent += weight;
                found.add(notes.get(fields[i]));
            }
        }
        return found.isEmpty() ? "0" : Math.min(percent, 100) + "~" + String.join(",", found) + "\n";
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] bytes = (BOM + text).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String param(String form, String name) {
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String hexToText(String hex) throws IOException {
        try {
            return new String(Hex.decodeHex(hex), StandardCharsets.UTF_8);
        } catch (DecoderException e) {
            throw new IOException(e);
        }
    }
}
