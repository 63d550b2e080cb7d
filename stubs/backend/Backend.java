// Stand-in for the app's own backend (REST API, image store, WebSocket chat, GCM sender), kept in memory on loopback ports.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
	final Store store;
	private final List<Push> outbox = new ArrayList<Push>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ChatServer chat;

	private Backend(String mandatoryVersion) throws IOException, InterruptedException {
		store = new Store();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/service/", new Api(this, mandatoryVersion));
		http.setExecutor(pool);
		http.start();
		chat = new ChatServer(this);
		chat.startAndWait();
	}

	/** Starts a backend whose version check never asks for a mandatory update. */
	public static Backend start() throws IOException, InterruptedException {
		return new Backend(null);
	}

	/** Starts a backend whose version check answers MANDATORY_RELEASE to app versions older than the given one. */
	public static Backend start(String mandatoryVersion) throws IOException, InterruptedException {
		return new Backend(mandatoryVersion);
	}

	/** For AbstractApiModel.SERVER_BASE_API_URL. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/service";
	}

	/** For AbstractApiModel.CHAT_SERVER_URL. */
	public String chatUrl() {
		return "ws://127.0.0.1:" + chat.getPort() + "/websocket";
	}

	public void stop() throws InterruptedException {
		http.stop(0);
		pool.shutdownNow();
		chat.stop(1000);
	}

	/** Pushes sent so far to the device token. */
	public synchronized List<Push> pushesFor(String deviceToken) {
		List<Push> list = new ArrayList<Push>();
		for (Push p : outbox)
			if (p.deviceToken.equals(deviceToken))
				list.add(p);
		return list;
	}

	/** All pushes sent since the last call, removed from the outbox. */
	public synchronized List<Push> takePushes() {
		List<Push> list = new ArrayList<Push>(outbox);
		outbox.clear();
		return list;
	}

	/** Sends extras (name, value, name, value…) to the user's latest device token. */
	synchronized void push(Store.User to, String... extras) {
		if (to == null || to.deviceToken == null)
			return;
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] != null)
				map.put(extras[i], extras[i + 1]);
		outbox.add(new Push(to.deviceToken, map));
	}

	/** Arguments: [mandatory version]. */
	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? args[0] : null);
		System.out.println("SERVER_BASE_API_URL=" + b.baseUrl());
		System.out.println("CHAT_SERVER_URL=" + b.chatUrl());
		Thread.currentThread().join();
	}
}
