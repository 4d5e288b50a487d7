package com.dalvevel.youciBD;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves stubs/update-server on 127.0.0.1 at the port that the manifest's update_base_url names,
 * query strings ignored, and notes each path asked for. A test may answer a path with other bytes,
 * or hold every answer after its first 4 KiB until the gate opens.
 */
final class UpdateServer {
	static final int PORT = 17935;
	static final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	static final List<String> requests = new CopyOnWriteArrayList<String>();
	static volatile CountDownLatch gate;
	private static HttpServer s_Server;

	private UpdateServer() {
	}

	static synchronized void start() throws IOException {
		answers.clear();
		requests.clear();
		gate = null;
		// The reset above runs before this return, so each test starts clean even while the server
		// is already up.
		if (s_Server != null) {
			return;
		}
		s_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		s_Server.createContext("/", UpdateServer::serve);
		s_Server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "update-server");
			thread.setDaemon(true);
			return thread;
		}));
		s_Server.start();
	}

	static synchronized void stop() {
		if (s_Server != null) {
			s_Server.stop(0);
			s_Server = null;
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		byte[] body = answers.get(path);
		File file = new File("stubs/update-server", path);
		if (body == null && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		if (body == null) {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// The full length is declared first, so the client keeps waiting for a held tail.
		exchange.sendResponseHeaders(200, body.length);
		// Reading the volatile once keeps the head size and the wait on the same latch.
		CountDownLatch held = gate;
		// With a gate set, a 10000-byte body sends 4096 bytes now and the other 5904 once the gate
		// opens or 20 seconds pass.
		int head = held == null ? body.length : Math.min(body.length, 4096);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body, 0, head);
			os.flush();
			if (held != null) {
				held.await(20, TimeUnit.SECONDS);
			}
			os.write(body, head, body.length - head);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
