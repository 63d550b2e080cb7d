/*
 * Stores and reads chat messages in the CHAT_HISTROY table of the SQLite database passed to the
 * constructor, which keeps it in the db field inherited from AbstractDao. Saving adds a message
 * only if an identical row is absent. The conversation query returns both directions of a two-user
 * exchange in time order. The cursor mapper turns each row into a ChatModel by column position.
 */
package com.app.ulocal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.ulocal.models.ChatModel;
import com.app.ulocal.utils.Logger;

import java.util.ArrayList;

public class ChatDao extends AbstractDao {

    public ChatDao(SQLiteDatabase db) {
        super();
        this.db = db;
    }

    public void saveChat(ChatModel chatModel) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("from_user_id", chatModel.getFromUserId());
        contentValues.put("message", chatModel.getMesage());
        contentValues.put("time_of_message", chatModel.getTime());
        contentValues.put("to_user_id", chatModel.getToUserId());

        // The update's where clause matches all four values, so it acts as a duplicate check: an
        // identical stored message reports one or more rows and nothing is inserted.
        int updatedRowCount = db.update("CHAT_HISTROY", contentValues, "from_user_id=? AND message = ? AND time_of_message = ? AND to_user_id = ?",
                new String[]{String.valueOf(chatModel.getFromUserId()), String.valueOf(chatModel.getMesage()), String.valueOf(chatModel.getTime()), String.valueOf(chatModel.getToUserId())});
        Logger.debug("User chat added successfully rowId--->" + updatedRowCount);
        // Only when no row matched is a new row inserted; insertOrThrow throws instead of
        // returning -1 on failure.
        if (updatedRowCount == 0) {
            long rowIdForInsert = db.insertOrThrow("CHAT_HISTROY", null, contentValues);
            Logger.debug("User chat added successfully rowIdForInsert--->" + rowIdForInsert);
        }
    }

    public ArrayList<ChatModel> getChatForUserId(String fromUserId, String toUserId) {
        ArrayList<ChatModel> chatModelList = new ArrayList<ChatModel>();
        ChatModel chatModel;

        // The OR makes the query symmetric, so A-to-B and B-to-A messages come back together,
        // ordered by the stored time_of_message compared as case-insensitive text.
        String selectQuery = "SELECT * FROM CHAT_HISTROY where ( from_user_id = ? AND to_user_id = ? ) OR ( from_user_id = ? AND to_user_id = ? ) ORDER BY time_of_message COLLATE NOCASE ASC";

        // Arguments bind as (from, to, to, from) to fill both pairs of the where clause.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fromUserId), String.valueOf(toUserId), String.valueOf(toUserId), String.valueOf(fromUserId)});
        // An empty result leaves the returned list empty, never null.
        if (cursor.moveToFirst()) {
            do {
                chatModel = getChatFromCusor(cursor);
                chatModelList.add(chatModel);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatModelList;
    }

    /**
     * Removes every message the user sent or received, across all of that user's conversations.
     */
    public void deleteChatUser(String userId) {

        String where = "from_user_id =? OR to_user_id =?";
        long deletedRowCount = db.delete("CHAT_HISTROY", where, new String[]{String.valueOf(userId), String.valueOf(userId)});
        Logger.debug("Chat User deleted to successfully id-->" + deletedRowCount);
    }

    /**
     * Columns are read by position: index 0 is skipped, and 1 to 4 fill from user, message, time
     * and to user, so reordering the table's columns would break this mapping.
     */
    public ChatModel getChatFromCusor(Cursor cursor) {
        ChatModel chatModel = new ChatModel();
        chatModel.setFromUserId(cursor.getString(1));
        chatModel.setMesage(cursor.getString(2));
        chatModel.setTime(cursor.getString(3));
        chatModel.setToUserId(cursor.getString(4));


        return chatModel;
    }

    /**
     * A null where clause deletes every row; the table itself remains.
     */
    public void truncateChatHistory() {

        db.delete("CHAT_HISTROY", null, null);
    }

}
