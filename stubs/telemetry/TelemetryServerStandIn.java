/*
 * Stand-in for the MobileProtect telemetry server, which can't be reached here: it takes the SDK's
 * events reports on 127.0.0.1, on the JDK's HTTP server alone. The tests and the example run it in
 * their own process; alone it runs as
 *     java stubs/telemetry/TelemetryServerStandIn.java PORT API_KEY
 * and prints each report it accepts.
 */
package telemetry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TelemetryServerStandIn {

    public static final String REPORTS_PATH = "/ingest/v1/sdk_events_reports";

    private final HttpServer server;
    private final String apiKey;
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private boolean printReports;

    /**
     * Starts listening on 127.0.0.1 at once; port 0 takes a free port.
     */
    public TelemetryServerStandIn(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String reportsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + REPORTS_PATH;
    }

    /**
     * The oldest accepted report not taken yet, waiting for one up to the given seconds; null when
     * none came.
     */
    public String takeReport(long seconds) throws InterruptedException {
        return reports.poll(seconds, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        int status;
        String answer;
        if (!exchange.getRequestURI().getPath().equals(REPORTS_PATH)) {
            status = 404;
            answer = "not found";
        } else if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            answer = "method not allowed";
        } else if (!("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            answer = "invalid API key";
        } else if (!body.startsWith("{") || !body.endsWith("}")) {
            status = 400;
            answer = "a report is a JSON object";
        } else {
            reports.add(body);
            if (printReports) {
                System.out.println(body);
            }
            status = 201;
            answer = "created";
        }
        byte[] answerBytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answerBytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answerBytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TelemetryServerStandIn standIn = new TelemetryServerStandIn(Integer.parseInt(args[0]), args[1]);
        standIn.printReports = true;
        System.out.println("Telemetry server stand-in taking reports at " + standIn.reportsUrl());
    }
}
