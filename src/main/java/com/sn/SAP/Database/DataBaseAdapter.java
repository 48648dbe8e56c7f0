/*
 * Wraps a local SQLite database named "SAP" that holds one profile table keyed by token, with
 * helpers to count, insert, check, update and read rows. A caller constructs it, must call open()
 * to obtain the writable database before any query, and releases it with the package-private
 * close(). get_category writes its matches into the shared Constant.category_list rather than
 * returning them.
 */
package com.sn.SAP.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.sn.SAP.Constant;

import java.util.HashMap;

public class DataBaseAdapter {
    String DATABASE_NAME = "SAP";
    int DATABASE_VERSION = 1;
    DatabaseHelper dbhelper;
    Context context;
    /**
     * Remains null until open() runs, so every query method needs open() to have been called
     * first.
     */
    SQLiteDatabase db;


    /**
     * token is the primary key, so the table holds at most one row per token.
     */
    static String profile_tbl = "create table profile(token text PRIMARY KEY," +
            "name text," +
            "email text," +
            "phone text," +
            "title text," +
            "desc text," +
            "imageurl text," +
            "category text);";


    public DataBaseAdapter(Context mcontext) {
        context = mcontext;
        dbhelper = new DatabaseHelper(context, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * Returns this so that construction and opening can be chained, as in new
     * DataBaseAdapter(ctx).open().
     */
    public DataBaseAdapter open() throws SQLException {
        db = dbhelper.getWritableDatabase();
        return this;
    }

    void close() {
        db.close();
    }

    public int count() {

        int count = 0;
        // count(*) always returns exactly one row, so moveToFirst succeeds, and an empty table
        // gives 0.
        String countQuery = "select count(*) from profile";
        Cursor mcount = db.rawQuery(countQuery, null);
        mcount.moveToFirst();
        count = mcount.getInt(0);
        mcount.close();
        return count;


    }

    public void insert_profile(String token, String name, String email, String phone, String title, String desc, String imageurl, String category) {
        ContentValues addValues = new ContentValues();
        addValues.clear();
        addValues.put("token", token);
        addValues.put("name", name);
        addValues.put("email", email);
        addValues.put("phone", phone);
        addValues.put("title", title);
        addValues.put("desc", desc);
        addValues.put("imageurl", imageurl);
        addValues.put("category", category);
        // SQLiteDatabase.insert returns -1 instead of throwing when the row breaks a constraint,
        // so inserting an existing token leaves the first row unchanged; check_profile can test
        // for it first.
        db.insert("profile", null, addValues);
    }

    /**
     * Because token is the primary key the result is 0 or 1; String.valueOf turns a null token
     * into the text "null", which matches only a row stored with that literal text.
     */
    public int check_profile(String token) {
        int count = 0;
        String countQuery = "select count(*) from profile WHERE token = ?";
        Cursor mcount = db.rawQuery(countQuery, new String[]{String.valueOf(token)});
        mcount.moveToFirst();
        count = mcount.getInt(0);
        mcount.close();
        return count;


    }

    /**
     * Changes only the category column; a token with no row updates nothing, and the toast still
     * appears.
     */
    public void updateEntry_profile(String token, String category) {
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("category", category);
        String where = "token = ?";
        db.update("profile", updatedValues, where, new String[]{String.valueOf(token)});
        Toast.makeText(context, "updated : " + token, Toast.LENGTH_SHORT).show();

    }

    public String get_gty_profile(String id) {
        String qty = "";
        String selectQuery = "SELECT * FROM `profile` WHERE id = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        if (c.moveToFirst()) {
            do {
                qty = c.getString(c.getColumnIndex("qty"));


            } while (c.moveToNext());
        }
        c.close();
        return qty;
    }

    public String get_category(String userToken) {
        // Cleared first, so after the call the shared list holds only this token's rows, at most
        // one map because token is unique.
        Constant.category_list.clear();
        String selectQuery = "SELECT * FROM profile WHERE token = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(userToken)});

        if (c.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();
                String token = c.getString(c.getColumnIndex("token"));
                String category = c.getString(c.getColumnIndex("category"));

                map.put("token", token);
                map.put("category", category);
                Constant.category_list.add(map);

            } while (c.moveToNext());
        }
        c.close();
        return null;
    }


    public int delete_profile(String id) {
        String where = "token=?";

        int numberOFEntriesDeleted = db.delete("profile", where, new String[]{id});
        return numberOFEntriesDeleted;
    }

}
