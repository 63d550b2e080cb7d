/*
 * Keeps one SQLiteOpenHelper for the whole application and defines the five local tables when the
 * database is first created.
 */
package com.app.ulocal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates its tables. Column order matters: ChatDao, RecentChatDao
 * and UserDao read columns by position.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ulocal.db";
    /**
     * Raising this number makes the platform call onUpgrade, which does nothing.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Replaced only when a different application context is passed in; access goes through the
     * synchronized accessor.
     */
    private static DbHelper sharedDbHelper;
    private final Context context;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One helper per application, built on the application context.
     */
    public static synchronized DbHelper sharedDbHelper(Context context) {
        // Storing the application context keeps the static helper from holding on to an activity.
        Context applicationContext = context.getApplicationContext();
        // The reference comparison rebuilds the helper if the application context ever differs
        // from the one it holds.
        if (sharedDbHelper == null || sharedDbHelper.context != applicationContext) {
            sharedDbHelper = new DbHelper(applicationContext);
        }
        return sharedDbHelper;
    }

    /**
     * A second save of the same user, interest or language replaces the row it matches.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE CHAT_HISTROY (id INTEGER PRIMARY KEY AUTOINCREMENT, from_user_id TEXT, message TEXT, time_of_message TEXT, to_user_id TEXT)");
        // Has the same first five columns as CHAT_HISTROY plus read_status.
        db.execSQL("CREATE TABLE RECENT_CHAT (id INTEGER PRIMARY KEY AUTOINCREMENT, from_user_id TEXT, message TEXT, time_of_message TEXT, to_user_id TEXT, read_status TEXT)");
        // A second row with the same user_id deletes the old row and inserts the new one, so the
        // row's id changes.
        db.execSQL("CREATE TABLE USERS (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT UNIQUE ON CONFLICT REPLACE, full_name TEXT, profile_image_url TEXT, fb_profile_id TEXT)");
        // interest_id is the key, so the table keeps one row per server id.
        db.execSQL("CREATE TABLE Interest (interest_id TEXT PRIMARY KEY ON CONFLICT REPLACE, interest_type TEXT)");
        db.execSQL("CREATE TABLE Language (language_id TEXT PRIMARY KEY ON CONFLICT REPLACE, language_name TEXT)");
    }

    /**
     * Version 1 is the only schema so far.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
