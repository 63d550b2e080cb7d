// Stand-in for the app backend's database: accounts, sessions, favourites, calls, chat messages and images, in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

	static class User {
		String id, kind, email, password, firstName, lastName, facebookId, twitterId, timeZone, deviceToken;
		String profileImageURL, profileThumbImageURL, city, state, bestAt, languageId;
		int age, reviewers, callsMade, callsAttended;
		float ratingsSum;
		boolean completed;
		String letMeSpecify = "Anytime", callsPerDay = "1000";
		List<long[]> callTimes = new ArrayList<long[]>();
		JsonArray interests = new JsonArray();
		LinkedHashSet<String> favourites = new LinkedHashSet<String>();
		Map<String, Integer> callsByDay = new HashMap<String, Integer>();

		String name() {
			return firstName + " " + lastName;
		}
	}

	static class Message {
		final String from, to, text;
		final long time;

		Message(String from, String to, String text, long time) {
			this.from = from;
			this.to = to;
			this.text = text;
			this.time = time;
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final JsonArray languages, interests;
	private int lastUserId;
	private long lastMessageTime;

	Store() throws IOException {
		// Languages and interests are read once, at construction, from a fixed data.json resource
		// next to this class.
		InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8);
		JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
		in.close();
		languages = data.getAsJsonArray("languages");
		interests = data.getAsJsonArray("interests");
	}

	User newUser(String kind) {
		User u = new User();
		u.id = String.valueOf(++lastUserId);
		u.kind = kind;
		u.callTimes.add(new long[] { 0, 86340 });
		users.put(u.id, u);
		return u;
	}

	User byEmail(String email) {
		for (User u : users.values())
			if (email != null && email.equalsIgnoreCase(u.email))
				return u;
		return null;
	}

	String openSession(User u) {
		// Session keys never time out in this stub; a key stops working only through logout.
		String key = UUID.randomUUID().toString();
		sessions.put(key, u.id);
		return key;
	}

	User bySession(String key) {
		String id = key == null ? null : sessions.get(key);
		return id == null ? null : users.get(id);
	}

	boolean known(JsonArray list, String idName, String id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getAsJsonObject().get(idName).getAsString().equals(id))
				return true;
		return false;
	}

	/** Times are unique and rising, so "newer than" never skips a message. */
	Message addMessage(String from, String to, String text) {
		lastMessageTime = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
		Message m = new Message(from, to, text, lastMessageTime);
		messages.add(m);
		return m;
	}

	/** The userModel of register/login replies (with the key) and of get-user-info (without). */
	JsonObject userModel(User u, String key) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		if (key != null) {
			o.addProperty("apiSessionKey", key);
			o.addProperty("emailId", u.email);
			o.addProperty("timeZone", u.timeZone);
		}
		o.addProperty("firstName", u.firstName);
		o.addProperty("lastName", u.lastName);
		o.addProperty("facebookId", u.facebookId);
		o.addProperty("twitterId", u.twitterId);
		o.addProperty("profileImageURL", u.profileImageURL);
		o.addProperty("profileThumbImageURL", u.profileThumbImageURL);
		o.addProperty("registrationProcessCompleted", String.valueOf(u.completed));
		o.addProperty("isActive", true);
		return o;
	}

	JsonArray callTimesJson(User u) {
		JsonArray a = new JsonArray();
		for (long[] t : u.callTimes) {
			JsonObject o = new JsonObject();
			o.addProperty("CallStartTime", t[0]);
			o.addProperty("CallEndTime", t[1]);
			a.add(o);
		}
		return a;
	}

	String averageRating(User u) {
		return String.valueOf(u.reviewers == 0 ? 0f : u.ratingsSum / u.reviewers);
	}

	/** A UserProfileModel as seen by the asking user. */
	JsonObject profile(User u, User asker) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("firstName", u.firstName);
		o.addProperty("lastName", u.lastName);
		o.addProperty("city", u.city);
		o.addProperty("state", u.state);
		o.addProperty("bestAt", u.bestAt);
		o.addProperty("languageId", u.languageId);
		o.addProperty("letMeSpecify", u.letMeSpecify);
		o.addProperty("profileImageURL", u.profileImageURL);
		o.addProperty("profileThumbImageURL", u.profileThumbImageURL);
		o.addProperty("age", u.age);
		o.addProperty("ratingsSum", u.ratingsSum);
		o.addProperty("reviewers", u.reviewers);
		o.addProperty("averageRating", averageRating(u));
		o.addProperty("callsMade", u.callsMade);
		o.addProperty("callsAttended", u.callsAttended);
		o.addProperty("isfriend", asker.favourites.contains(u.id));
		o.addProperty("callAllowed", u != asker && !"Never".equalsIgnoreCase(u.letMeSpecify));
		o.add("callTimesList", callTimesJson(u));
		o.add("interestIdList", u.interests);
		return o;
	}
}
