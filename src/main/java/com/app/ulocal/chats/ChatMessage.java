package com.app.ulocal.chats;

import android.annotation.SuppressLint;

import com.app.ulocal.models.ChatUserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents a single chat message (can either be a chat message or a control message) and defines a protocol
 * for serialization and de-serialization from/to String.
 */
public class ChatMessage {

	public static final String CHAT_MESSAGE_PREFIX_REGISTER = "REG";
	public static final String CHAT_MESSAGE_PREFIX_GROUP = "GRP";
	public static final String CHAT_MESSAGE_PREFIX_PRIVATE = "PRV";
	public static final String CHAT_MESSAGE_PREFIX_ERROR = "ERR";
	public static final String CHAT_MESSAGE_PREFIX_RELAY = "REL";
	public static final String CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER = "SRE";
	public static final String CHAT_MESSAGE_PREFIX_SERVER_STARTED = "SER";
	public static final String CHAT_MESSAGE_PREFIX_CAME_ONLINE = "CAM";
	public static final String CHAT_MESSAGE_PREFIX_DISCONNECTED = "DIS";
    public static final String CHAT_MESSAGE_PREFIX_ONLINE_STATUS = "UOS";
	public static final String CHAT_MESSAGE_PREFIX_HISTORY = "HIR";

	public static final int CHAT_MESSAGE_TYPE_INVALID = 0;
	public static final int CHAT_MESSAGE_TYPE_REGISTER = 1;
	public static final int CHAT_MESSAGE_TYPE_GROUP = 2;
	public static final int CHAT_MESSAGE_TYPE_PRIVATE = 3;
	public static final int CHAT_MESSAGE_TYPE_ERROR = 4;
	public static final int CHAT_MESSAGE_TYPE_SUCCESS_REGISTER = 5;
	public static final int CHAT_MESSAGE_TYPE_RELAY = 6;
	public static final int CHAT_MESSAGE_TYPE_SERVER_STARTED = 7;
	public static final int CHAT_MESSAGE_TYPE_CAME_ONLINE = 8;
	public static final int CHAT_MESSAGE_TYPE_DISCONNECTED = 9;
	public static final int CHAT_MESSAGE_TYPE_HISTORY = 10;
	public static final int CHAT_MESSAGE_TYPE_ONLINE_STATUS = 11;

	private String message;
	private int messageType = CHAT_MESSAGE_TYPE_INVALID;
	/**
	 * The 3 is only an initial capacity; any number of parts can be added.
	 */
	private List<String> messageParts = new ArrayList<String>(3);
	private boolean relayedMessage = false;
	/**
	 * -1 means no timestamp has been appended yet.
	 */
	private long appendedTimestamp = -1;

	/**
	 * Constructor for a chat message.
	 * 
	 * @param message An encoded chat message as String. The message String will be de-serialized
	 */
	public ChatMessage(String message) {
		this.message = message;
		populateMessageParts();
		determineMessageType();
	}

	/**
	 * Takes the serialized String message and populates the message parts accordingly.
	 */
	private void populateMessageParts() {
		// A backtick splits fields, and a doubled backtick is a literal backtick. For example,
		// "PRV`a``b`c" gives ["PRV", "a`b", "c"]. Two adjacent backticks always read as an escape,
		// so an empty middle field can't be expressed. A trailing empty field is dropped ("A`"
		// gives ["A"]), and "" gives no parts.
		int prevIndex = 0;
		int index = 0;
		while (true) {
			index = message.indexOf('`', index);
			if (index == -1) {
				break;
			}
			boolean foundDelimiter = true;
			if (index + 1 <= message.length() - 1) {
				char nextChar = message.charAt(index + 1);
				if (nextChar == '`') {
					foundDelimiter = false;
					index += 2;
				}
			}

			if (foundDelimiter) {
				String part = message.substring(prevIndex, index).replaceAll("``", "`");
				messageParts.add(part);
				prevIndex = index + 1;
				index = prevIndex;
			} else {
				continue;
			}
		}
		if (index == -1) {
			index = prevIndex;
		}
		if (index <= message.length() - 1) {
			String part = message.substring(index).replaceAll("``", "`");
			messageParts.add(part);
		}
	}

	/**
	 * Determines the message type.
	 */
	private void determineMessageType() {
		// Matching looks only at the leading three characters, with no delimiter required. A
		// string matching no prefix stays INVALID.
		if (message.startsWith(CHAT_MESSAGE_PREFIX_REGISTER)) {
			messageType = CHAT_MESSAGE_TYPE_REGISTER;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_GROUP)) {
			messageType = CHAT_MESSAGE_TYPE_GROUP;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_PRIVATE)) {
			messageType = CHAT_MESSAGE_TYPE_PRIVATE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_ERROR)) {
			messageType = CHAT_MESSAGE_TYPE_ERROR;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER)) {
			messageType = CHAT_MESSAGE_TYPE_SUCCESS_REGISTER;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_RELAY)) {
			messageType = CHAT_MESSAGE_TYPE_RELAY;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_SERVER_STARTED)) {
			messageType = CHAT_MESSAGE_TYPE_SERVER_STARTED;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_CAME_ONLINE)) {
			messageType = CHAT_MESSAGE_TYPE_CAME_ONLINE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_DISCONNECTED)) {
			messageType = CHAT_MESSAGE_TYPE_DISCONNECTED;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_HISTORY)) {
			messageType = CHAT_MESSAGE_TYPE_HISTORY;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_ONLINE_STATUS)) {
			messageType = CHAT_MESSAGE_TYPE_ONLINE_STATUS;
		}
	}

	public int getMessageType() {
		return messageType;
	}

	public List<String> getMessageParts() {
		return messageParts;
	}

	public boolean isRelayedMessage() {
		return relayedMessage;
	}

	/**
	 * Appends the current timestamp (epoch in millis) to this chat message as last message part.
	 * 
	 * @return The appended timestamp.
	 */
	@SuppressLint("UseValueOf")
	public long appendCurrentTimestamp() {
		// Repeat calls return the first timestamp without adding another part.
		if (appendedTimestamp != -1) {
			return appendedTimestamp;
		}
		long timestamp = new Date().getTime();
		messageParts.add(new Long(timestamp).toString());
		appendedTimestamp = timestamp;
		return appendedTimestamp;
	}

	/**
	 * @return Returns the content of this chat message into a protocol-conform, escaped String.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		// The first part (the prefix) is written as is, and every later part has its backticks
		// doubled, which is what the parser expects.
		for (String messagePart : messageParts) {
			if (i > 0) {
				buffer.append('`');
			}
			if (i > 0) {
				buffer.append(escapeDelimiter(messagePart));
			} else {
				buffer.append(messagePart);
			}
			i++;
		}
		return buffer.toString();
	}

	private static String escapeDelimiter(String message) {
		return message.replaceAll("`", "``");
	}

	/**
	 * Static factory method to create a chat message for a serialized chat message String.
	 * 
	 * @param message Message to be serialized from String
	 * @return The created chat message instance
	 */
	public static ChatMessage createChatMessage(String message) {
		return new ChatMessage(message);
	}

	/**
	 * Creates a error message from a user specified error message.
	 * 
	 * @param errorMessage The error message describing the error
	 * @return The formatted message string.
	 */
	public static String createErrorMessage(String errorMessage) {
		// The extra 4 leaves room for the three-letter prefix and one delimiter.
		StringBuffer stringBuffer = new StringBuffer(errorMessage.length() + 4);
		stringBuffer.append(CHAT_MESSAGE_PREFIX_ERROR);
		stringBuffer.append('`');
		stringBuffer.append(escapeDelimiter(errorMessage));
		return stringBuffer.toString();
	}

	/**
	 * Creates a chat message from a server-started event message. Instance serverId of the started server is included in this message.
	 * 
	 * @param serverId Instance id of started server.
	 * @return The created chat message.
	 */

	public static ChatMessage createServerStartedMessage(int serverId) {
		// The server id is written in decimal after the prefix.
		StringBuffer stringBuffer = new StringBuffer(6);
		stringBuffer.append(CHAT_MESSAGE_PREFIX_SERVER_STARTED);
		stringBuffer.append('`');
		stringBuffer.append(serverId);
		return new ChatMessage(stringBuffer.toString());
	}

	/**
	 * Creates a chat message defining that a new user has came online.
	 * 
	 * @param chatServerUserModel User who has came online.
	 * @return The created chat message.
	 */
	public static String createCameOnlineMessage(ChatUserModel chatServerUserModel) {
		// The extra 5 covers the three-letter prefix and two delimiters.
		StringBuffer stringBuffer = new StringBuffer(5 + chatServerUserModel.getUserId().length() + chatServerUserModel.getClientId().length());
		stringBuffer.append(CHAT_MESSAGE_PREFIX_CAME_ONLINE);
		stringBuffer.append('`');
		stringBuffer.append(chatServerUserModel.getUserId());
		stringBuffer.append('`');
		stringBuffer.append(chatServerUserModel.getClientId());
		return stringBuffer.toString();
	}
	public static ChatMessage createCameOnlineChatMessage(ChatUserModel chatServerUserModel) {
		return new ChatMessage(createCameOnlineMessage(chatServerUserModel));
	}

	/**
	 * Creates a chat message defining that a user has disconnected.
	 * 
	 * @param chatServerUserModel User who has disconnected.
	 * @return The created chat message.
	 */
	public static String createDisconnectedMessage(ChatUserModel chatServerUserModel) {
		StringBuffer stringBuffer = new StringBuffer(5 + chatServerUserModel.getUserId().length() + chatServerUserModel.getClientId().length());
		stringBuffer.append(CHAT_MESSAGE_PREFIX_DISCONNECTED);
		stringBuffer.append('`');
		stringBuffer.append(chatServerUserModel.getUserId());
		stringBuffer.append('`');
		stringBuffer.append(chatServerUserModel.getClientId());
		return stringBuffer.toString();
	}
	public static ChatMessage createDisconnectedChatMessage(ChatUserModel chatServerUserModel) {
		return new ChatMessage(createDisconnectedMessage(chatServerUserModel));
	}

	/**
	 * Creates a chat message indicating a successful registration.
	 * 
	 * @return The created message.
	 */
	public static String createRegisterSuccessMessage() {
		// This is the bare prefix with no fields; ChatHelper compares it as an exact string,
		// ignoring case.
		return CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER;
	}

	/**
	 * Creates a relay wrapper message for a private chat message.
	 * 
	 * @param message The Private chat message to be relayed.
	 * @return The created relay chat message.
	 */
	public static String createRelayWrapperForPrivateMessage(ChatMessage message) {
		StringBuffer wrapperMessage = new StringBuffer(7 + message.message.length());
		// "REL`0`<message>": the second field, which createChatMessageFromRelayMessage skips, is
		// written as 0 because an empty middle field can't be expressed.
		wrapperMessage.append(CHAT_MESSAGE_PREFIX_RELAY + "`0");
		wrapperMessage.append('`');
		wrapperMessage.append(message.toString());
		return wrapperMessage.toString();
	}

	/**
	 * Creates a private chat message out of a given relay message.
	 * 
	 * @param relayMessage The relay message to extract private chat message from
	 * @return The created private chat message.
	 */
	public static ChatMessage createChatMessageFromRelayMessage(ChatMessage relayMessage) {
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		// The first two parts are dropped, and the rest are re-escaped and joined. For example,
		// ["REL", "x", "PRV", "a"] gives "PRV`a". No delimiter is written after the last part.
		for (String messagePart : relayMessage.messageParts) {
			if (i > 1) {
				buffer.append(escapeDelimiter(messagePart));
				if (i <= relayMessage.messageParts.size() - 2) {
					buffer.append('`');
				}
			} else {
				i++;
				continue;
			}
			i++;
		}
		ChatMessage message = new ChatMessage(buffer.toString());
		message.relayedMessage = true;
		return message;
	}

    public static ChatMessage createPrivateMessage(String message, String fromUserId, String clientId, String toUserId){

        // The field order matches what incoming PRV lines are read with: 1 is the sender, 2 the
        // client, 3 the recipient and 4 the text.
        String pre_msg = "PRV`"+fromUserId+"`"+clientId+"`"+toUserId+"`"+escapeDelimiter(message);

        return new ChatMessage(pre_msg);

    }
}
