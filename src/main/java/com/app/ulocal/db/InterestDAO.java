/*
 * Reads and writes rows of the Interest table as InterestModel objects, mapping them by column
 * name. The constructor stores the shared helper in mDBHelper. Inserts go through the inherited
 * Query method with bound arguments, while reads run rawQuery on the inherited db field. The full
 * list is sorted by interest type and then reversed, so callers get it in descending order.
 */
package com.app.ulocal.db;

import android.content.Context;
import android.database.Cursor;

import com.app.ulocal.models.InterestModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InterestDAO extends GetDB {

    public static final String INTEREST_TABLE = "Interest";
    public static final String INTEREST_ID = "interest_id";
    public static final String INTEREST_NAME = "interest_type";

    public InterestDAO(Context context) {
        mDBHelper = DbHelper.sharedDbHelper(context);
    }

    public void insertInterest(InterestModel interestModel) {
        Object[] data;

        // Argument order must match the column list in the INSERT below: id first, then type.
        data = new Object[]{interestModel.getInterestId(), interestModel.getInterestType()};

        String sql = "INSERT INTO " + INTEREST_TABLE + "(" + INTEREST_ID + "," + INTEREST_NAME + ") VALUES(?,?)";
        Query(sql, data);

    }

    /**
     * Returns the first matching row, or null when no interest has that id.
     */
    public InterestModel interestDataFromId(String interestId) {
        InterestModel interestModel = null;
        String selectQuery = "SELECT * From " + INTEREST_TABLE + " WHERE " + INTEREST_ID + " = ?";
        Cursor interestCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(interestId)});

        if (interestCursor.moveToFirst()) {
            interestModel = interestFromCursor(interestCursor);
        }
        interestCursor.close();
        return interestModel;
    }

    private InterestModel interestFromCursor(Cursor interestCursor) {
        InterestModel interestModel = new InterestModel();
        // Looks columns up by name, so this mapping does not depend on column order.
        interestModel.setInterestId(interestCursor.getString(interestCursor.getColumnIndex(INTEREST_ID)));
        interestModel.setInterestType(interestCursor.getString(interestCursor.getColumnIndex(INTEREST_NAME)));
        return interestModel;
    }

    public List<InterestModel> getAllInterestList() {
        List<InterestModel> interestList = new ArrayList<InterestModel>();
        InterestModel interestModel = new InterestModel();

        String strQuery = "SELECT * From " + INTEREST_TABLE;
        Cursor cursor = db.rawQuery(strQuery, null);
        // The first row is mapped before the loop and the rest inside it; an empty table yields an
        // empty list.
        if (cursor.moveToFirst()) {
            interestModel = interestFromCursor(cursor);
            interestList.add(interestModel);
            while (cursor.moveToNext()) {
                interestModel = interestFromCursor(cursor);
                interestList.add(interestModel);
            }
        }
        cursor.close();

        //sort in ascending
        Collections.sort(interestList, new Comparator<InterestModel>() {
            // String.compareTo is case-sensitive, so "Zoo" sorts before "art"; a null type on
            // either side throws NullPointerException.
            public int compare(InterestModel object1, InterestModel object2) {
                return object1.getInterestType().compareTo(object2.getInterestType());
            }
        });

        //sort in descending
        Collections.reverse(interestList);
        // After the reverse, types Art, Music, Sports come back as Sports, Music, Art.
        return interestList;


    }
}
