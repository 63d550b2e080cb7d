/*
 * Reads and writes rows of the Language table as LanguageModel objects, mapping them by column
 * name. The constructor stores the shared helper in mDBHelper. Inserts go through the inherited
 * Query method with bound arguments, while reads use rawQuery on the inherited db field. Unlike
 * the interest list, the language list is returned in whatever order the query yields.
 */
package com.app.ulocal.db;

import android.content.Context;
import android.database.Cursor;

import com.app.ulocal.models.LanguageModel;

import java.util.ArrayList;
import java.util.List;

public class LanguageDao extends GetDB {

    public static final String LANGUAGE_TABLE = "Language";
    public static final String LANGUAGE_ID = "language_id";
    public static final String LANGUAGE_NAME = "language_name";

    public LanguageDao(Context context) {
        mDBHelper = DbHelper.sharedDbHelper(context);
    }

    public void insertLanguage(LanguageModel languageModel) {
        Object[] data;

        // Argument order must match the INSERT's column list: id, then name.
        data = new Object[]{languageModel.getLanguageId(), languageModel.getLanguageName()};

        String sql = "INSERT INTO " + LANGUAGE_TABLE + "(" + LANGUAGE_ID + "," + LANGUAGE_NAME + ") VALUES(?,?)";
        Query(sql, data);

    }

    /**
     * Returns the first row with that id, or null if none exists.
     */
    public LanguageModel languagedataFromId(String languageId) {
        LanguageModel languageModel = null;
        String selectQuery = "SELECT * From " + LANGUAGE_TABLE + " WHERE " + LANGUAGE_ID + " = ?";
        Cursor languageCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(languageId)});

        if (languageCursor.moveToFirst()) {
            languageModel = languageDataFromCursor(languageCursor);
        }
        languageCursor.close();
        return languageModel;
    }

    private LanguageModel languageDataFromCursor(Cursor languageCursor) {
        LanguageModel languageModel = new LanguageModel();
        // Looks columns up by name, so column order in the table does not matter here.
        languageModel.setLanguageId(languageCursor.getString(languageCursor.getColumnIndex(LANGUAGE_ID)));
        languageModel.setLanguageName(languageCursor.getString(languageCursor.getColumnIndex(LANGUAGE_NAME)));
        return languageModel;
    }

    public List<LanguageModel> getAllLanguageList() {
        List<LanguageModel> languageList = new ArrayList<LanguageModel>();
        LanguageModel languageModel = new LanguageModel();

        String strQuery = "SELECT * From " + LANGUAGE_TABLE;
        Cursor cursor = db.rawQuery(strQuery, null);
        // Handles the first row outside the loop; an empty table gives an empty list.
        if (cursor.moveToFirst()) {
            languageModel = languageDataFromCursor(cursor);
            languageList.add(languageModel);
            while (cursor.moveToNext()) {
                languageModel = languageDataFromCursor(cursor);
                languageList.add(languageModel);
            }
        }
        cursor.close();
        // No ORDER BY is used, so the order is whatever SQLite returns.
        return languageList;


    }
}
