package com.dorretec.android.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the ad server (the API server at ServerUrls' base address and the SSP), which can't
 * be had here: an HTTP server on 127.0.0.1 that answers the SDK's requests from an ads file, read
 * anew for each request. The file is one JSON object: under each API name (init_info.api,
 * pkg_ag_list.api, sdk.api, mansdk.api, sdkinter.api, ssp.api) the response body to give, under
 * "images" the ad images by file name (base64) served at /img/name, and under "delay_ms" how long to
 * wait before answering an API. "{server}" in a body stands for this server's address. Any other
 * path is a tracking ping, answered 200. The server keeps every request it receives.
 * Point the SDK at it with the system properties adsdk.api.url and adsdk.ssp.url = {@link #getUrl()}.
 */
public class StandInAdServer {

	private final HttpServer server;
	private final Path adsFile;
	private final List<String> requests = new ArrayList<>();

	public StandInAdServer(String adsFile) throws IOException {
		this.adsFile = Paths.get(adsFile);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", this::answer);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The requests received so far, each as path (without a trailing slash) and query. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (requests) {
			requests.add("/" + path + (query == null ? "" : "?" + query));
		}
		int status = 200;
		byte[] body = new byte[0];
		try {
			JSONObject ads = new JSONObject(new String(Files.readAllBytes(adsFile), StandardCharsets.UTF_8));
			if (path.startsWith("img/")) {
				JSONObject images = ads.optJSONObject("images");
				String image = images == null ? null : images.optString(path.substring(4), null);
				if (image == null) {
					status = 404;
				} else {
					body = Base64.getDecoder().decode(image);
					exchange.getResponseHeaders().set("Content-Type", "image/png");
				}
			} else if (path.endsWith(".api")) {
				JSONObject delays = ads.optJSONObject("delay_ms");
				if (delays != null && delays.has(path)) {
					Thread.sleep(delays.getLong(path));
				}
				if (ads.has(path)) {
					body = ads.get(path).toString().replace("{server}", getUrl()).getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				} else {
					status = 404;
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (IOException e) {
			// the SDK gave up waiting and closed the connection
		}
		exchange.close();
	}

	/** Serves the ads file named by the first argument until stopped, printing its address. */
	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length != 1) {
			System.err.println("usage: StandInAdServer <ads file>");
			System.exit(2);
		}
		StandInAdServer server = new StandInAdServer(args[0]);
		System.out.println("Ad server stand-in serving " + args[0] + " at " + server.getUrl());
		System.out.println("Point the ad SDK at it: -Dadsdk.api.url=" + server.getUrl() + " -Dadsdk.ssp.url=" + server.getUrl());
		Thread.currentThread().join();
	}
}
