// Stand-in for the app backend's chat server: backtick-framed lines (REG, PRV, HIS, LCM, DIS) over WebSocket.
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class ChatServer extends WebSocketServer {
	private final Backend backend;
	private final CountDownLatch started = new CountDownLatch(1);

	ChatServer(Backend backend) {
		super(new InetSocketAddress("127.0.0.1", 0));
		this.backend = backend;
		setReuseAddr(true);
	}

	void startAndWait() throws InterruptedException {
		start();
		started.await();
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
		started.countDown();
	}

	@Override
	public void onMessage(WebSocket conn, String line) {
		Store store = backend.store;
		synchronized (store) {
			String[] f = line.split("`", line.startsWith("PRV") ? 5 : -1);
			String me = conn.getAttachment();
			if (f[0].equals("REG") && f.length > 3) {
				Store.User u = store.bySession(f[3]);
				if (u != null && u.id.equals(f[1])) {
					conn.setAttachment(u.id);
					conn.send("SRE");
				} else {
					conn.send("ERR`Invalid session key");
				}
			} else if (me == null || f.length < 3 || !me.equals(f[1])) {
				return;
			} else if (f[0].equals("PRV") && f.length == 5 && store.users.containsKey(f[3])) {
				Store.Message m = store.addMessage(me, f[3], f[4]);
				String out = "PRV`" + me + "`" + f[2] + "`" + m.to + "`" + escape(m.text) + "`" + m.time;
				boolean online = false;
				for (WebSocket c : getConnections()) {
					String id = c.isOpen() ? c.getAttachment() : null;
					if (m.to.equals(id) || me.equals(id))
						c.send(out);
					online |= m.to.equals(id);
				}
				// A receiver with no open, registered connection gets a push queued in the outbox
				// rather than a delivered GCM message.
				if (!online)
					backend.push(store.users.get(m.to), "mt", "chat", "message", m.text, "fromUserId", me,
							"sentAt", String.valueOf(m.time));
			} else if (f[0].equals("HIS") || f[0].equals("LCM")) {
				long t = Long.parseLong(f[2]);
				boolean history = f[0].equals("HIS");
				List<String> records = new ArrayList<String>();
				for (Store.Message m : store.messages)
					if ((me.equals(m.from) || me.equals(m.to)) && (history ? m.time <= t : m.time > t))
						records.add(m.from + "`" + m.to + "`" + escape(m.text) + "`" + m.time);
				String prefix = history ? "HIR" : "LCM";
				conn.send(records.isEmpty() ? prefix : prefix + "`" + String.join("`0`", records));
			} else if (f[0].equals("DIS")) {
				conn.setAttachment(null);
			}
		}
	}

	private static String escape(String text) {
		return text.replace("`", "``");
	}
}
