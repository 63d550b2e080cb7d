/*
 * Saves, looks up and removes cached user rows in the USERS table of the SQLite database passed to
 * the constructor. Saving joins first and last name into one full_name column alongside the id,
 * thumbnail URL and Facebook id. Lookup reads the first row for a user id back into a UserModel by
 * column position. Deletion is keyed on user_id only.
 */
package com.app.ulocal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.ulocal.models.UserModel;
import com.app.ulocal.utils.Logger;

public class UserDao extends AbstractDao {


    public UserDao(SQLiteDatabase db) {
        super();
        this.db = db;
    }

    public void saveUser(UserModel userModel) {

        ContentValues contentValues = new ContentValues();
        Logger.debug("Saving user-->");
        Logger.debug("getFullName" + userModel.getFirstName() + " " + userModel.getLastName());
        Logger.debug("getUserId" + userModel.getUserId());
        Logger.debug("getFacebookId" + userModel.getFacebookId());
        Logger.debug("getImageUrl" + userModel.getProfileThumbImageURL());

        contentValues.put("user_id", userModel.getUserId());
        // Names are joined with a space; a null part becomes the text "null" through string
        // concatenation.
        contentValues.put("full_name", userModel.getFirstName() + " " + userModel.getLastName());
        contentValues.put("profile_image_url", userModel.getProfileThumbImageURL());
        contentValues.put("fb_profile_id", userModel.getFacebookId());
        // Inserts with no prior lookup, so saving the same user again adds another row unless a
        // table constraint rejects it, in which case insertOrThrow throws.
        long rowId = db.insertOrThrow("USERS", null, contentValues);
        Logger.debug("User added to successfully id-->" + rowId);

    }

    /**
     * Returns the first matching row, or null when the id is absent.
     */
    public UserModel getUserById(String userId) {
        UserModel userModel = null;
        String selectQuery = "SELECT * FROM USERS where user_id = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});
        Logger.debug("user sql query-->" + selectQuery);
        if (cursor.moveToFirst()) {
            userModel = new UserModel();

            // Columns are read by position 1 to 4; index 0 is skipped.
            userModel.setUserId(cursor.getString(1));

            Logger.debug("User id-->" + cursor.getString(1));

            // saveUser stores the joined full name in full_name, and here column 2 goes into the
            // first name only; the last name is never set by this method.
            userModel.setFirstName(cursor.getString(2));

            Logger.debug("NAme -->" + cursor.getString(2));

            userModel.setProfileThumbImageURL(cursor.getString(3));

            Logger.debug("setImageUrl -->" + cursor.getString(3));

            userModel.setFacebookId(cursor.getString(4));

            Logger.debug("setFacebookId -->" + cursor.getString(4));
        }
        cursor.close();
        return userModel;
    }

    /**
     * Empties the USERS table without dropping it.
     */
    public void truncateUsersTable() {

        db.delete("USERS", null, null);
    }


    /**
     * Removes every USERS row whose user_id equals the model's id; the model's other fields do not
     * affect which rows go.
     */
    public void deleteUser(UserModel userModel) {
        ContentValues contentValues = new ContentValues();
        Logger.debug("getFullName" + userModel.getFirstName() + " " + userModel.getLastName());
        Logger.debug("getUserId" + userModel.getUserId());
        Logger.debug("getFacebookId" + userModel.getFacebookId());
        Logger.debug("getImageUrl" + userModel.getProfileThumbImageURL());

        contentValues.put("user_id", userModel.getUserId());
        contentValues.put("full_name", userModel.getFirstName() + " " + userModel.getLastName());
        contentValues.put("profile_image_url", userModel.getProfileThumbImageURL());
        contentValues.put("fb_profile_id", userModel.getFacebookId());
        String where = "user_id=?";
        // The count is the number of rows removed, zero if the user was not stored.
        long deletedRowCount = db.delete("USERS", where, new String[]{String.valueOf(userModel.getUserId())});
        Logger.debug("User deleted to successfully id-->" + deletedRowCount);

    }
}
