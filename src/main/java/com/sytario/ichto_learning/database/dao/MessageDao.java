/*
 * Reads message rows as Message objects and supplies the message table's layout to DatabaseHelper.
 * Only schema and read access live here. findAll returns the active messages, those with state 1.
 */
package com.sytario.ichto_learning.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.database.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDao {
    private SQLiteDatabase database;

    public MessageDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Reads the id as a long. A state of 1 maps to active; any other value maps to inactive.
     */
    private Message cursorToMessage(Cursor cursor) {
        Message msg = new Message();
        msg.setId(cursor.getLong(cursor.getColumnIndex("id")));
        msg.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
        msg.setImage(cursor.getString(cursor.getColumnIndex("image")));
        msg.setActive(cursor.getInt(cursor.getColumnIndex("state")) == 1);
        return msg;
    }

    /**
     * Column names here must match those read in cursorToMessage.
     */
    public static JSONObject tableSchema() throws JSONException {
        JSONObject schemaDefinition = new JSONObject();
        JSONObject fields = new JSONObject();
        schemaDefinition.put("Table", "message");

        fields.put("id", "INTEGER PRIMARY KEY");
        fields.put("subject", "TEXT");
        fields.put("content", "TEXT");
        fields.put("image", "TEXT");
        fields.put("state", "INTEGER");

        schemaDefinition.put("Fields", fields);
        return schemaDefinition;
    }

    /**
     * Returns an empty list when no row has state = 1.
     */
    public List<Message> findAll(long softId) {
        List<Message> all = new ArrayList<>();
        Cursor cursorAll = database.rawQuery("SELECT * FROM message;", null);
        if (cursorAll.moveToFirst()) {
            do {
                all.add(cursorToMessage(cursorAll));
            }
            while (cursorAll.moveToNext());
        }
        cursorAll.close();

        List<Message> rootItems = new ArrayList<>();
        // With no ORDER BY, the rows come back in whatever order SQLite scans them.
        String query = "SELECT * FROM message where state = 1;";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                rootItems.add(cursorToMessage(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();


        return rootItems;
    }
}
