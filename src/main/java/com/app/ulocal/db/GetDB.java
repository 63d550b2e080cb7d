/*
 * Gives subclasses a writable handle from mDBHelper; openDb must be called before Query or
 * closeDB.
 */
package com.app.ulocal.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs that open and close the shared database themselves.
 */
public class GetDB {

    /**
     * Set by subclasses before openDb is called.
     */
    protected DbHelper mDBHelper;
    protected SQLiteDatabase db;

    /**
     * Asks the helper on every call, which reopens the database when closeDB or another caller
     * has closed it.
     */
    public void openDb() {
        db = mDBHelper.getWritableDatabase();
    }

    public void closeDB() {
        db.close();
    }

    /**
     * Runs one statement with bound arguments and returns no rows, so it suits inserts, updates
     * and deletes.
     */
    public void Query(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }
}
