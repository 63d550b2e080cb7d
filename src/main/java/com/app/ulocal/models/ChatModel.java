/*
 * Holds one chat message and offers static helpers that store and query messages through ChatDao
 * and RecentChatDao. Each helper gets a database from DbHelper.sharedDbHelper, passes it to a new
 * DAO and closes it before returning. Writers wrap the DAO call in a transaction and return true
 * only if that call finishes without an SQLException. Other runtime exceptions still end the
 * transaction and close the database, then propagate. Equality and hashing depend only on sender,
 * recipient, time and message text.
 */
package com.app.ulocal.models;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.ulocal.db.ChatDao;
import com.app.ulocal.db.DbHelper;
import com.app.ulocal.db.RecentChatDao;
import com.app.ulocal.utils.Logger;

import java.util.ArrayList;

public class ChatModel {
	private int recordId;
	private String fromUserId;
	private String toUserId;
	private boolean readStatus;
	private String time;
	private String mesage;
	private String toOrFrom;
	private String localImagePath;

	public int getRecordId() {

		return recordId;
	}

	public void setRecordId(int recordId) {

		this.recordId = recordId;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public String getToOrFrom() {
		return toOrFrom;
	}

	public void setToOrFrom(String toOrFrom) {
		this.toOrFrom = toOrFrom;
	}

	public String getMesage() {
		return mesage;
	}

	public void setMesage(String mesage) {
		this.mesage = mesage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * setTransactionSuccessful is reached only if the DAO call returns normally, so an exception
	 * leaves the transaction unmarked and endTransaction rolls the insert back.
	 */
	public static boolean saveChat(ChatModel saveChatModel, Context context) {
		boolean isSuccess = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			ChatDao chatDao = new ChatDao(db);
			chatDao.saveChat(saveChatModel);
			db.setTransactionSuccessful();

			isSuccess = true;
		} catch (SQLException e) {

			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			// endTransaction commits or rolls back depending on whether the success mark was set.
			// Closing comes after it so the transaction is finished before the handle is released.
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

	/**
	 * Delegates to ChatDao.truncateChatHistory inside one transaction and returns false when an
	 * SQLException is caught.
	 */
	public static boolean truncateChatHistory(Context context) {
		boolean isSuccess = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			ChatDao chatDao = new ChatDao(db);
			chatDao.truncateChatHistory();
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (SQLException e) {

			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

	/**
	 * Uses the same transaction pattern as saveChat but writes through RecentChatDao instead of
	 * ChatDao.
	 */
	public static boolean saveRecentChat(ChatModel chatModel, Context context) {
		boolean isSuccess = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			RecentChatDao chatDao = new RecentChatDao(db);
			chatDao.saveRecentChat(chatModel);
			db.setTransactionSuccessful();

			isSuccess = true;
		} catch (SQLException e) {

			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

	/**
	 * Passes the record id and the new read flag to RecentChatDao. Only a caught SQLException
	 * makes this return false; nothing else from the DAO is checked.
	 */
	public static boolean updateRecentChat(Context context,
			int recordId, boolean readStatus) {
		boolean isSuccess = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			RecentChatDao chatDao = new RecentChatDao(db);
			chatDao.updateRecentChat(recordId, readStatus);
			db.setTransactionSuccessful();

			isSuccess = true;
		} catch (SQLException e) {

			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

	public static boolean truncateRecentChat(Context context) {
		boolean isSuccess = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			RecentChatDao chatDao = new RecentChatDao(db);
			chatDao.truncateRecentChat();
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (SQLException e) {

			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

	/**
	 * Reads without a transaction and closes the database only after ChatDao has built the list.
	 * The ids pass through in fromUserId, toUserId order.
	 */
	public static ArrayList<ChatModel> getChatForUserId(Context context,
			String fromUserId, String toUserId) {
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getReadableDatabase();
		ChatDao chatDao = new ChatDao(db);
		ArrayList<ChatModel> chatList = chatDao
				.getChatForUserId(fromUserId, toUserId);
		db.close();
		return chatList;
	}

	/**
	 * Uses the same read pattern as getChatForUserId, but through RecentChatDao with no filter
	 * arguments.
	 */
	public static ArrayList<ChatModel> getAllRecentChat(Context context) {
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getReadableDatabase();
		RecentChatDao chatDao = new RecentChatDao(db);
		ArrayList<ChatModel> chatList = chatDao
				.getAllRecentChat();
		db.close();
		return chatList;
	}

	/**
	 * Removes one chat user's data through ChatDao in a transaction. The success flag works as in
	 * the other writers.
	 */
	public static boolean deleteChatUser(Context context,
			String chatUserId) {
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getWritableDatabase();
		db.beginTransaction();
		boolean isSuccess = false;
		try {
			ChatDao chatDao = new ChatDao(db);
			chatDao.deleteChatUser(chatUserId);
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}

	/**
	 * Two messages are equal when fromUserId, toUserId, time and mesage all match; recordId,
	 * readStatus, toOrFrom and localImagePath are ignored. The argument must be a ChatModel, and
	 * those four fields must be non-null on this instance. hashCode uses the same four fields.
	 */
	@Override
	public boolean equals(Object object) {
		ChatModel tempUser = (ChatModel) object;
		// Logs both sender ids at debug level each time equals runs.
		Logger.debug("this.userId" + this.fromUserId);
		Logger.debug("tempUser.getUserId()" + tempUser.getFromUserId());

		return this.fromUserId.equals(tempUser.getFromUserId())
				&& this.toUserId.equals(tempUser.getToUserId())
				&& this.time.equals(tempUser.getTime())
				&& this.mesage.equals(tempUser.getMesage());
	}

	@Override
	public int hashCode() {
		// Joins the four equality fields with a backtick, so ("ab","c") and ("a","bc") become
		// "ab`c" and "a`bc" and stay distinct. A null field becomes the text "null" rather than
		// throwing.
		return (fromUserId + "`" + toUserId + "`" + time + "`" + mesage).hashCode();
	}

}
