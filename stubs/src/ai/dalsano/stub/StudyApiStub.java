/*
 * Stand-in for the study API, which no machine here can reach. It does the API's work from its
 * own data file (stubs/study-api.json): it checks the API key and the host app's bundle id,
 * answers the handshake with the key's audience source id, answers interview statuses per
 * participant, and validates and keeps uploaded reports. Tests start it in-process; the example
 * starts it as a process. It listens on 127.0.0.1 only.
 */
package ai.dalsano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

public final class StudyApiStub {
    private static final String[] REQUIRED_REPORT_KEYS = {
        "event_id", "event_name", "event_ts", "sequence_number", "network", "config_id",
    };

    private final HttpServer server;
    private final Map<String, Object> keys;
    private final long maxStudyIds;
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Set<String> reportIds = new HashSet<>();
    private final List<Map<String, Object>> handshakes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private StudyApiStub(int port, Map<String, Object> data) throws IOException {
        this.keys = (Map<String, Object>) data.get("keys");
        this.maxStudyIds = ((Number) data.get("max_study_ids")).longValue();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/audience-source", this::handshake);
        server.createContext("/api/v1/interview-statuses", this::statuses);
        server.createContext("/api/v1/reports", this::reports);
        server.start();
    }

    /** Starts the stand-in on [port] (0 = any free port) with the data in [dataFile]. */
    @SuppressWarnings("unchecked")
    public static StudyApiStub start(int port, Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new StudyApiStub(port, (Map<String, Object>) Json.parse(text));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The reports kept so far, in the order they arrived. */
    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    /** The facts posted to the handshake, one per call. */
    public synchronized List<Map<String, Object>> handshakes() {
        return new ArrayList<>(handshakes);
    }

    private void handshake(HttpExchange exchange) throws IOException {
        Map<String, Object> body = readBody(exchange);
        if (body == null) return;
        Map<String, Object> key = knownKey(exchange, body, true);
        if (key == null) return;
        synchronized (this) {
            handshakes.add(body);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("audience_source_id", key.get("audience_source_id"));
        send(exchange, 200, answer);
    }

    @SuppressWarnings("unchecked")
    private void statuses(HttpExchange exchange) throws IOException {
        Map<String, Object> body = readBody(exchange);
        if (body == null) return;
        Map<String, Object> key = knownKey(exchange, body, true);
        if (key == null) return;
        Object ids = body.get("study_ids");
        if (!(ids instanceof List)) {
            send(exchange, 400, code("bad_request"));
            return;
        }
        List<Object> studyIds = (List<Object>) ids;
        if (studyIds.size() > maxStudyIds) {
            send(exchange, 400, code("too_many_studies"));
            return;
        }
        Map<String, Object> studies = (Map<String, Object>) key.get("studies");
        Object user = body.get("source_user_id");
        Map<String, Object> statuses = new LinkedHashMap<>();
        for (Object id : studyIds) {
            Object study = studies.get(String.valueOf(id));
            if (!(study instanceof Map)) continue;
            Object status = ((Map<String, Object>) study).get(String.valueOf(user));
            if (status == null) {
                Map<String, Object> notStarted = new LinkedHashMap<>();
                notStarted.put("status", "not_started");
                status = notStarted;
            }
            statuses.put(String.valueOf(id), status);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("statuses", statuses);
        send(exchange, 200, answer);
    }

    @SuppressWarnings("unchecked")
    private void reports(HttpExchange exchange) throws IOException {
        Map<String, Object> body = readBody(exchange);
        if (body == null) return;
        if (knownKey(exchange, body, false) == null) return;
        Object list = body.get("reports");
        if (!(list instanceof List)) {
            send(exchange, 400, code("bad_request"));
            return;
        }
        List<Object> invalid = new ArrayList<>();
        List<Object> items = (List<Object>) list;
        synchronized (this) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (!isValidReport(item)) {
                    invalid.add(i);
                    continue;
                }
                Map<String, Object> report = (Map<String, Object>) item;
                // A batch that came back after a partial refusal is sent again whole; keep each event once.
                if (reportIds.add((String) report.get("event_id"))) reports.add(report);
            }
        }
        if (invalid.isEmpty()) {
            send(exchange, 202, new LinkedHashMap<>());
        } else {
            Map<String, Object> answer = code("bad_request");
            answer.put("invalid_report_indexes", invalid);
            send(exchange, 400, answer);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean isValidReport(Object item) {
        if (!(item instanceof Map)) return false;
        Map<String, Object> report = (Map<String, Object>) item;
        for (String name : REQUIRED_REPORT_KEYS) {
            Object value = report.get(name);
            boolean ok = "sequence_number".equals(name) ? value instanceof Long : value instanceof String;
            if (!ok) return false;
        }
        return true;
    }

    /** The key's data, or null after answering 401 (unknown key) or 403 (bundle id not registered). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> knownKey(HttpExchange exchange, Map<String, Object> body, boolean checkBundle)
            throws IOException {
        String apiKey = exchange.getRequestHeaders().getFirst("X-Api-Key");
        Object key = apiKey == null ? null : keys.get(apiKey);
        if (!(key instanceof Map)) {
            send(exchange, 401, code("invalid_api_key"));
            return null;
        }
        Map<String, Object> entry = (Map<String, Object>) key;
        if (checkBundle) {
            Object hostApp = body.get("host_app");
            Object bundleId = hostApp instanceof Map ? ((Map<String, Object>) hostApp).get("bundle_id") : null;
            if (!((List<Object>) entry.get("bundle_ids")).contains(bundleId)) {
                send(exchange, 403, code("bundle_id_not_registered"));
                return null;
            }
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, code("method_not_allowed"));
            return null;
        }
        try (InputStream in = exchange.getRequestBody()) {
            Object body = Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (body instanceof Map) return (Map<String, Object>) body;
        } catch (IllegalArgumentException e) {
            // answered below
        }
        send(exchange, 400, code("bad_request"));
        return null;
    }

    private static Map<String, Object> code(String code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in as a process until it is stopped: args are the port (0 = any) and the data file. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/study-api.json");
        StudyApiStub stub = start(port, data);
        System.out.println("study API stand-in listening on 127.0.0.1:" + stub.port());
        System.out.flush();
        // Serves until the process is stopped.
        Thread.currentThread().join();
    }

}
