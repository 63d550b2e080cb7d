/*
 * Keeps one latest-message row per pair of users in the RECENT_CHAT table, together with a read
 * flag, using the database passed to the constructor. Saving deletes the pair's old row in either
 * direction, then inserts the new one. Listing returns every row newest first, mapped by column
 * position. A row's read flag is changed by its numeric id, which the mapper exposes as recordId.
 */
package com.app.ulocal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.ulocal.models.ChatModel;
import com.app.ulocal.utils.Logger;

import java.util.ArrayList;

public class RecentChatDao extends AbstractDao {


    public RecentChatDao(SQLiteDatabase db) {
        super();
        this.db = db;
    }

    public void saveRecentChat(ChatModel chatModel) {


        ContentValues contentValues = new ContentValues();
        contentValues.put("from_user_id", chatModel.getFromUserId());
        contentValues.put("message", chatModel.getMesage());
        contentValues.put("time_of_message", chatModel.getTime());
        contentValues.put("to_user_id", chatModel.getToUserId());
        // The flag is stored as the text "true" or "false", which getChatFromCusor turns back into
        // a boolean.
        contentValues.put("read_status", String.valueOf(chatModel.isReadStatus()));

        // Keep only the latest message per conversation, in either direction
        String deleteSql = "DELETE FROM RECENT_CHAT WHERE (from_user_id = ? AND to_user_id = ?) " +
                "OR (from_user_id = ? AND to_user_id = ?)";

        // Binding (from, to, to, from) means a reply from the other side also replaces the stored
        // row. The delete must run before the insert, or the new row would match and be removed
        // too.
        db.execSQL(deleteSql, new Object[]{String.valueOf(chatModel.getFromUserId()), String.valueOf(chatModel.getToUserId()), String.valueOf(chatModel.getToUserId()), String.valueOf(chatModel.getFromUserId())});


        // insertOrThrow throws on failure instead of returning -1.
        long rowIdForInsert = db.insertOrThrow("RECENT_CHAT", null, contentValues);
        Logger.debug("Recent User chat added successfully--->" + rowIdForInsert);
    }

    public void updateRecentChat(int recordId, boolean readStatus) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("read_status", String.valueOf(readStatus));
        // Targets a single row by the id that getChatFromCusor reads from column 0.
        db.update("RECENT_CHAT", contentValues, "id=" + recordId, null);
    }

    public ArrayList<ChatModel> getAllRecentChat() {
        ArrayList<ChatModel> chatModelList = new ArrayList<ChatModel>();
        ChatModel chatModel;

        // Newest first, by time_of_message as stored.
        String selectQuery = "SELECT * FROM RECENT_CHAT ORDER BY time_of_message DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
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
     * Reads by position: 0 is the row id, 1 to 4 use the same positions ChatDao reads, and 5 is
     * the read flag.
     */
    public ChatModel getChatFromCusor(Cursor cursor) {
        ChatModel chatModel = new ChatModel();
        Logger.debug("Recent chat---->dfdsssssd");
        chatModel.setRecordId(cursor.getInt(0));
        chatModel.setFromUserId(cursor.getString(1));
        chatModel.setMesage(cursor.getString(2));
        chatModel.setTime(cursor.getString(3));
        chatModel.setToUserId(cursor.getString(4));
        // Boolean.valueOf returns true only for "true", ignoring case, so null or any other text
        // reads as false.
        chatModel.setReadStatus(Boolean.valueOf(cursor.getString(5)));

        return chatModel;
    }

    public void truncateRecentChat() {

        db.delete("RECENT_CHAT", null, null);
    }

}
