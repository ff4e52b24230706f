package com.kakao.adfit.common.actionlog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the action log collector that SalLogSender posts to, which can't be had here: an
 * HTTP server on 127.0.0.1 that keeps the body of each log posted to /sdk/sal and answers 200.
 * Point SalLogSender.setCollectorUrl at {@link #getUrl()}.
 */
public class SalCollector {

    private final HttpServer server;
    private final BlockingQueue<String> logs = new LinkedBlockingQueue<>();

    public SalCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/sal", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            try (InputStream in = exchange.getRequestBody()) {
                logs.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/sal";
    }

    /** The next log received, waiting up to timeoutMillis for it; null if none came. */
    public String takeLog(long timeoutMillis) throws InterruptedException {
        return logs.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
