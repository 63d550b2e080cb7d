/*
 * Checks the on-device stores directly. Chat messages saved through ChatModel come back for one
 * pair of users in time order, and an interest list inserted twice through InterestDAO keeps one
 * row per interest.
 */
package com.app.ulocal.db;

import static com.app.ulocal.JobTestBase.chat;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.ulocal.models.ChatModel;
import com.app.ulocal.models.InterestModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedChatReadsBackInTimeOrder() {
		// chat takes sender, receiver, text and time, as the assertions below show. The 1→3
		// message must not appear for the 1–2 pair.
		ChatModel.saveChat(chat("1", "2", "second", "1700000002000"), context);
		ChatModel.saveChat(chat("2", "1", "first", "1700000001000"), context);
		ChatModel.saveChat(chat("1", "3", "elsewhere", "1700000000000"), context);

		// Both directions of the pair come back oldest first, even though "first" was saved after
		// "second". All the times have 13 digits, so text order and numeric order agree.
		List<ChatModel> chats = ChatModel.getChatForUserId(context, "1", "2");

		assertEquals(2, chats.size());
		assertEquals("first", chats.get(0).getMesage());
		assertEquals("2", chats.get(0).getFromUserId());
		assertEquals("1", chats.get(0).getToUserId());
		assertEquals("1700000001000", chats.get(0).getTime());
		assertEquals("second", chats.get(1).getMesage());
	}

	@Test
	public void sameInterestListTwiceKeepsOneRowEach() {
		InterestDAO interestDao = new InterestDAO(context);
		// Each of the two rounds runs the same three inserts between openDb and closeDB.
		for (int round = 0; round < 2; round++) {
			interestDao.openDb();
			interestDao.insertInterest(interest("1", "food"));
			interestDao.insertInterest(interest("2", "fun"));
			interestDao.insertInterest(interest("3", "culture"));
			interestDao.closeDB();
		}
		interestDao.openDb();
		List<InterestModel> interests = interestDao.getAllInterestList();
		interestDao.closeDB();

		assertEquals(3, interests.size());
		// The expected order is fun, food, culture, which is neither insertion order nor id order.
		assertEquals("fun", interests.get(0).getInterestType());
		assertEquals("food", interests.get(1).getInterestType());
		assertEquals("culture", interests.get(2).getInterestType());
	}

	private static InterestModel interest(String id, String type) {
		InterestModel interestModel = new InterestModel();
		interestModel.setInterestId(id);
		interestModel.setInterestType(type);
		return interestModel;
	}
}
