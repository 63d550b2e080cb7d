// Stand-in for codebutler's android-websockets WebSocketClient: hands the work to Java-WebSocket,
// sending the extra headers in the handshake; the Listener is called on the library's threads.
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final Listener listener;
	private final org.java_websocket.client.WebSocketClient socket;

	/**
	 * Unlike android-websockets, which skips a null header list, this loop throws on null.
	 */
	public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.listener = listener;
		Map<String, String> headers = new HashMap<>();
		for (BasicNameValuePair header : extraHeaders) {
			headers.put(header.getName(), header.getValue());
		}
		socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				listener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				listener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}

			// The connection was lost or closed by the server: code 0 (the app's own code is 12).
			@Override
			public void onClose(int code, String reason, boolean remote) {
				listener.onDisconnect(0, code + " " + reason);
			}

			@Override
			public void onError(Exception error) {
				listener.onError(error);
			}
		};
	}

	public Listener getListener() {
		return listener;
	}

	/**
	 * A second call throws, as Java-WebSocket clients cannot be reused, whereas android-websockets
	 * starts a new connection thread.
	 */
	public void connect() {
		socket.connect();
	}

	/** A frame for a socket that is not open is refused through onError. */
	public void send(String text) {
		try {
			socket.send(text);
		} catch (WebsocketNotConnectedException e) {
			listener.onError(e);
		}
	}
}
