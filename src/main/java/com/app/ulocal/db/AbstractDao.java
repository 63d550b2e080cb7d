/*
 * Holds the handle that subclasses run their queries through.
 */
package com.app.ulocal.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs that work on a database handle their caller opened and closes.
 */
public class AbstractDao {

    protected SQLiteDatabase db;
}
