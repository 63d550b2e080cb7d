// Stand-in for the app backend's REST API (paths under /service) and image store, answering in the shapes the app parses.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api implements HttpHandler {
	static final String SESSION_EXPIRED = "Your session has expired. Please login again!";
	static final String WITH_FACEBOOK = "Your account has been created with Facebook, so Please use login with Facebook.";
	static final String WITH_TWITTER = "Your account has been created with Twitter, so Please use login with Twitter.";
	static final String WITH_EMAIL = "Your account has been created with Email, so please login using your Email address.";
	static final List<String> WINDOWS = Arrays.asList("Let Me Specify", "Morning", "Afternoon", "Evening", "Night",
			"Anytime", "Never");
	static final int PAGE = 10;

	private final Backend backend;
	private final Store store;
	private final String mandatoryVersion;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	Api(Backend backend, String mandatoryVersion) {
		this.backend = backend;
		this.store = backend.store;
		this.mandatoryVersion = mandatoryVersion;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String contentType = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath().substring("/service".length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/image-upload.do")) {
				out = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
			} else if (path.equals("/image.do")) {
				synchronized (store) {
					out = store.images.get(q.get("file"));
				}
				contentType = q.get("file").endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				JsonObject in = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
				JsonElement reply;
				synchronized (store) {
					reply = route(ex.getRequestMethod() + " " + path, q, in, ex.getRequestHeaders().getFirst("x-api-key"));
				}
				out = reply == null ? null : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
			if (out == null)
				status = 404;
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 400;
			out = gson.toJson(message("ERROR", "Bad request.")).getBytes(StandardCharsets.UTF_8);
		}
		if (out == null)
			out = new byte[0];
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JsonElement route(String route, Map<String, String> q, JsonObject in, String key) {
		String arg = null;
		if (route.matches("GET /api/(user/profile|version/Android)/.+\\.json")) {
			arg = route.substring(route.lastIndexOf('/') + 1, route.length() - 5);
			route = route.substring(0, route.lastIndexOf('/'));
		}
		switch (route) {
		case "POST /api/account/register.json":
			return register(in);
		case "POST /api/account/login.json":
			return login(in);
		case "POST /api/account/forgot-password.json":
			// For a known address this stub only answers success: no e-mail is sent and the stored
			// password stays as it was.
			return store.byEmail(str(in, "emailId")) == null
					? message("ERROR", "The account does not exist for this email id.")
					: message("SUCCESS", "Account password successfully sent to your email ID. Please check your email.");
		case "GET /api/version/Android":
			JsonObject v = new JsonObject();
			v.addProperty("resultCode", mandatoryVersion != null && compareVersions(arg, mandatoryVersion) < 0
					? "MANDATORY_RELEASE" : "LATEST_RELEASE");
			v.addProperty("appLink", "market://details?id=com.app.ulocal");
			return v;
		}
		// Every other call needs a live session key (change-password names the failure its own way).
		Store.User me = store.bySession(key);
		if (me == null)
			return route.equals("POST /api/account/change-password.json") ? message("error", "Invalid account.")
					: message("ERROR", SESSION_EXPIRED);
		return signedIn(me, route, arg, q, in, key);
	}

	private JsonElement signedIn(Store.User me, String route, String arg, Map<String, String> q, JsonObject in,
			String key) {
		String now = String.valueOf(System.currentTimeMillis());
		Store.User other = store.users.get(str(in, in.has("toUserId") ? "toUserId" : "userId"));
		switch (route) {
		case "GET /api/language/get-language-list.json":
			JsonObject o = new JsonObject();
			o.add("languageModelList", store.languages);
			return o;
		case "GET /api/interest/get-interest-list.json":
			o = new JsonObject();
			o.add("interestModelList", store.interests);
			return o;
		case "POST /api/user/update-user-start-information.json":
			String city = str(in, "city");
			if (!store.known(store.interests, "InterestId", str(in, "bestAt"))
					|| !store.known(store.languages, "languageId", str(in, "languageId")) || city == null
					|| city.trim().isEmpty())
				return message("ERROR", "Failed to save location, language and interest.");
			me.bestAt = str(in, "bestAt");
			me.languageId = str(in, "languageId");
			me.city = city.trim();
			me.state = in.has("state") ? str(in, "state").trim() : "";
			me.completed = true;
			return message("Success", "Information saved successfully.");
		case "GET /api/user/search.json":
			return search(me, q);
		case "GET /api/user/profile":
			Store.User u = store.users.get(arg);
			return u == null ? message("ERROR", "User not found.") : store.profile(u, me);
		case "PUT /api/user/update-timezone.json":
			me.timeZone = str(in, "timeZone");
			return message("SUCCESS", "Time zone updated successfully.");
		case "POST /api/user/update-profile.json":
			updateProfile(me, in);
			return message("SUCCESS", "Profile updated successfully.");
		case "POST /api/user/get-user-info.json":
			JsonArray users = new JsonArray();
			for (JsonElement id : in.getAsJsonArray("userIdList")) {
				u = store.users.get(id.getAsString());
				JsonObject m = u == null ? new JsonObject() : store.userModel(u, null);
				m.addProperty("userId", id.getAsString());
				m.addProperty("isActive", u != null);
				users.add(m);
			}
			return users;
		case "POST /api/user/favorites.json":
			if (other == null || other == me)
				return message("ERROR", "Failed to add user to friend list.");
			me.favourites.add(other.id);
			return message("SUCCESS", "User added to friend list.");
		case "POST /api/user/remove-favorites.json":
			if (other == null || !me.favourites.remove(other.id))
				return message("ERROR", "Failed to remove user from friend list.");
			return message("SUCCESS", "User removed from friend list.");
		case "GET /api/user/get-favorites-and-non-favorites-user-list.json":
			return friends(me, q);
		case "GET /api/user/get-call-settings.json":
			JsonObject s = new JsonObject();
			s.addProperty("userId", me.id);
			s.addProperty("callsPerDay", me.callsPerDay);
			s.addProperty("letMeSpecify", me.letMeSpecify);
			s.add("callTimesList", store.callTimesJson(me));
			s.addProperty("averageRating", store.averageRating(me));
			s.addProperty("reviewers", String.valueOf(me.reviewers));
			s.addProperty("callsAttended", String.valueOf(me.callsAttended));
			s.addProperty("callsMade", String.valueOf(me.callsMade));
			return s;
		case "POST /api/user/update-call-time-settings.json":
			return saveCallSettings(me, in);
		case "POST /api/user/check-for-call-setup.json":
			JsonObject c = new JsonObject();
			c.addProperty("code", checkCall(me, store.users.get(q.get("receiverUserId"))));
			return c;
		case "POST /api/user/rate-your-receiver.json":
			return rate(in);
		case "POST /api/chat/rebtel-call-notification.json":
			// The push is only queued in the backend's outbox, where pushesFor and takePushes read
			// it; nothing is delivered to a device.
			backend.push(other, "mt", "call", "message", str(in, "message"), "fromUserId", me.id, "sentAt", now, "REB",
					str(in, "payload"));
			return message("SUCCESS", "Notification sent.");
		case "POST /api/chat/missed-call-notification.json":
			backend.push(other, "mt", "missedCall", "fromUserId", me.id, "fromUserName", me.name(), "sentAt",
					String.valueOf(in.get("sentAt").getAsLong()));
			return message("SUCCESS", "Notification sent.");
		case "POST /api/chat/send-spam-message-notification.json":
			if (other == null)
				return message("ERROR", "Failed to report abuse.");
			// No report is stored for an admin; the only effect is a push queued for the user
			// named in the body.
			backend.push(other, "mt", "chatSpamNotification", "fromUserId", me.id, "sentAt", now);
			return message("SUCCESS", "Abuse reported successfully to Admin.");
		case "POST /api/account/change-password.json":
			if (me.password == null || !me.password.equals(str(in, "oldPassword")))
				return message("error", "Invalid old password.");
			me.password = str(in, "newPassword");
			return message("Success", "Password changed successfully.");
		case "DELETE /api/account/logout.json":
			// Only this one session key is dropped; any other keys the same user opened stay
			// valid.
			store.sessions.remove(key);
			return message("SUCCESS", "Logged out successfully.");
		default:
			return null;
		}
	}

	/** By e-mail, facebookId or twitterId: log in a known account or create one. */
	private JsonElement register(JsonObject in) {
		String fb = str(in, "facebookId"), tw = str(in, "twitterId");
		Store.User u = null;
		for (Store.User x : store.users.values())
			if (fb != null && fb.equals(x.facebookId) || tw != null && tw.equals(x.twitterId))
				u = x;
		boolean created = u == null;
		if (created) {
			Store.User taken = store.byEmail(str(in, "emailId"));
			if (taken != null)
				return message("ERROR", taken.kind.equals("facebook") ? WITH_FACEBOOK : taken.kind.equals("twitter")
						? WITH_TWITTER : fb == null && tw == null ? "Email id already exists." : WITH_EMAIL);
			u = store.newUser(fb != null ? "facebook" : tw != null ? "twitter" : "email");
			u.email = str(in, "emailId");
			u.password = u.kind.equals("email") ? str(in, "password") : null;
			u.firstName = str(in, "firstName");
			u.lastName = str(in, "lastName");
			u.facebookId = fb;
			u.twitterId = tw;
			u.profileImageURL = u.profileThumbImageURL = str(in, "profileImageURL");
		}
		return signIn(u, in, created);
	}

	private JsonElement login(JsonObject in) {
		Store.User u = store.byEmail(str(in, "emailId"));
		if (u != null && u.kind.equals("facebook"))
			return message("ERROR", WITH_FACEBOOK);
		if (u != null && u.kind.equals("twitter"))
			return message("ERROR", WITH_TWITTER);
		if (u == null || !u.password.equals(str(in, "password")))
			return message("ERROR", "Invalid email id or password.");
		return signIn(u, in, false);
	}

	private JsonElement signIn(Store.User u, JsonObject in, boolean created) {
		if (str(in, "timeZone") != null)
			u.timeZone = str(in, "timeZone");
		if (in.has("apnsDeviceModel"))
			u.deviceToken = str(in.getAsJsonObject("apnsDeviceModel"), "deviceToken");
		JsonObject o = new JsonObject();
		o.add("userModel", store.userModel(u, store.openSession(u)));
		o.addProperty("isRegistered", created);
		return o;
	}

	/** Registered users in the city (and state) who are best at or hold the interest, a page at a time. */
	private JsonElement search(Store.User me, Map<String, String> q) {
		String location = q.getOrDefault("location", "");
		int comma = location.indexOf(',');
		String city = (comma < 0 ? location : location.substring(0, comma)).trim();
		String state = comma < 0 ? "" : location.substring(comma + 1).trim();
		String interest = q.get("interestId");
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : store.users.values())
			if (u != me && u.completed && u.city.equalsIgnoreCase(city)
					&& (state.isEmpty() || u.state.isEmpty() || u.state.equalsIgnoreCase(state))
					&& (u.bestAt.equals(interest) || store.known(u.interests, "InterestId", interest)))
				found.add(u);
		int from = (Integer.parseInt(q.getOrDefault("pageNo", "1")) - 1) * PAGE;
		JsonObject pagination = new JsonObject();
		pagination.addProperty("nextPageExist", found.size() > from + PAGE);
		JsonObject o = new JsonObject();
		o.add("searchUserList", page(found, from, me));
		o.add("paginationModel", pagination);
		return o;
	}

	/** Favourites and all other registered users whose name holds the search text, paged by two offsets. */
	private JsonElement friends(Store.User me, Map<String, String> q) {
		String text = q.getOrDefault("searchtext", "").trim().toLowerCase();
		List<Store.User> fav = new ArrayList<Store.User>(), others = new ArrayList<Store.User>();
		for (String id : me.favourites)
			if (store.users.get(id).name().toLowerCase().contains(text))
				fav.add(store.users.get(id));
		for (Store.User u : store.users.values())
			if (u != me && u.completed && !me.favourites.contains(u.id) && u.name().toLowerCase().contains(text))
				others.add(u);
		int one = Integer.parseInt(q.getOrDefault("offsetOne", "0")), two = Integer.parseInt(q.getOrDefault("offsetTwo", "0"));
		JsonArray favPage = page(fav, one, me), othersPage = page(others, two, me);
		JsonObject o = new JsonObject();
		o.add("favoriteUserModelList", favPage);
		o.add("nonFavoriteUserModelList", othersPage);
		o.addProperty("offsetOne", one + favPage.size());
		o.addProperty("offsetTwo", two + othersPage.size());
		return o;
	}

	private JsonArray page(List<Store.User> list, int from, Store.User me) {
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(from + PAGE, list.size()); i++)
			a.add(store.profile(list.get(i), me));
		return a;
	}

	/** Takes the profile fields the body carries. */
	private void updateProfile(Store.User me, JsonObject in) {
		if (in.has("firstName"))
			me.firstName = str(in, "firstName");
		if (in.has("lastName"))
			me.lastName = str(in, "lastName");
		if (in.has("age"))
			me.age = in.get("age").getAsInt();
		if (in.has("city") && !str(in, "city").trim().isEmpty())
			me.city = str(in, "city").trim();
		if (in.has("state"))
			me.state = str(in, "state").trim();
		if (store.known(store.languages, "languageId", str(in, "languageId")))
			me.languageId = str(in, "languageId");
		if (store.known(store.interests, "InterestId", str(in, "bestAt")))
			me.bestAt = str(in, "bestAt");
		if (in.has("interestIdList"))
			me.interests = in.getAsJsonArray("interestIdList");
		if (in.has("profileImageURL"))
			me.profileImageURL = str(in, "profileImageURL");
		if (in.has("profileThumbImageURL"))
			me.profileThumbImageURL = str(in, "profileThumbImageURL");
		if (in.has("timeZone"))
			me.timeZone = str(in, "timeZone");
	}

	private JsonElement saveCallSettings(Store.User me, JsonObject in) {
		String window = str(in, "letMeSpecify"), perDay = str(in, "callsPerDay");
		JsonArray times = in.getAsJsonArray("callTimesList");
		if (!WINDOWS.contains(window) || perDay == null || !perDay.matches("[1-9][0-9]*") || times == null
				|| times.size() == 0)
			return message("ERROR", "Failed to update call settings.");
		me.letMeSpecify = window;
		me.callsPerDay = perDay;
		me.callTimes.clear();
		for (JsonElement t : times)
			me.callTimes.add(new long[] { t.getAsJsonObject().get("CallStartTime").getAsLong(),
					t.getAsJsonObject().get("CallEndTime").getAsLong() });
		return message("SUCCESS", "Call settings updated successfully.");
	}

	/** 2 when the callee takes no calls now, 0 when the callee's calls for today are used up, else 1 (counted). */
	private int checkCall(Store.User me, Store.User callee) {
		if (callee == null || callee == me || callee.letMeSpecify.equals("Never"))
			return 2;
		if (!callee.letMeSpecify.equals("Anytime")) {
			long t = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60 * 60;
			boolean open = false;
			for (long[] w : callee.callTimes) {
				long s = w[0] % 86400, e = w[1] % 86400;
				open |= s <= e ? s <= t && t <= e : t >= s || t <= e;
			}
			if (!open)
				return 2;
		}
		String day = LocalDate.now(ZoneOffset.UTC).toString();
		int made = callee.callsByDay.getOrDefault(day, 0);
		if (made >= Integer.parseInt(callee.callsPerDay))
			return 0;
		callee.callsByDay.put(day, made + 1);
		me.callsMade++;
		return 1;
	}

	/** A rated call counts as attended by the receiver; rating 0 cancels. */
	private JsonElement rate(JsonObject in) {
		Store.User receiver = store.users.get(str(in, "receiverUserId"));
		float rating = in.has("callRatings") ? in.get("callRatings").getAsFloat() : 0;
		int status = receiver == null ? 2 : rating == 0 ? 0 : 1;
		if (receiver != null && "call".equals(str(in, "reviewType")))
			receiver.callsAttended++;
		if (status == 1) {
			receiver.ratingsSum += rating;
			receiver.reviewers++;
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}

	/** Keeps the multipart part "file" and answers its server-relative URLs. */
	private byte[] upload(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.substring(0, end).contains("name=\"file\""))
				continue;
			Matcher m = Pattern.compile("filename=\"[^\"]*\\.(\\w+)\"").matcher(part.substring(0, end));
			String ext = m.find() ? m.group(1).toLowerCase() : "jpg";
			String name;
			synchronized (store) {
				name = "img" + (store.images.size() + 1) + "." + ext;
				store.images.put(name, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
			JsonObject o = new JsonObject();
			// No thumbnail is made: both URLs name the same stored bytes, and uploaded images are
			// kept only in memory.
			o.addProperty("profileImageURL", "/image.do?file=" + name);
			o.addProperty("profileThumbImageURL", "/image.do?file=" + name);
			return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	private static JsonObject message(String type, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("message", text);
		return o;
	}
}
