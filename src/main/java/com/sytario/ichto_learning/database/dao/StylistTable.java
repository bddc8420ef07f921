package com.sytario.ichto_learning.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.database.model.Stylist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the team table through a handle owned by DatabaseManager.
 */
public class StylistTable {
    private SQLiteDatabase database;

    public StylistTable(SQLiteDatabase database) {
        this.database = database;
    }

    private Stylist cursorToStylist(Cursor cursor) {
        Stylist stylist = new Stylist();
        stylist.setId(cursor.getLong(cursor.getColumnIndex("id")));
        stylist.setName(cursor.getString(cursor.getColumnIndex("name")));
        stylist.setImage(cursor.getString(cursor.getColumnIndex("image")));
        stylist.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        stylist.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        stylist.setActive(cursor.getInt(cursor.getColumnIndex("state")) == 1);
        return stylist;
    }

    public static JSONObject tableSchema() throws JSONException {
        JSONObject schemaDefinition = new JSONObject();
        JSONObject fields = new JSONObject();
        schemaDefinition.put("Table", "team");

        fields.put("id", "INTEGER PRIMARY KEY");
        fields.put("name", "TEXT");
        fields.put("image", "TEXT");
        fields.put("description", "TEXT");
        fields.put("priority", "INTEGER");
        fields.put("state", "INTEGER");

        schemaDefinition.put("Fields", fields);
        return schemaDefinition;
    }

    private ContentValues toContentValues(Stylist stylist) {
        ContentValues values = new ContentValues();
        values.put("id", stylist.getId());
        values.put("name", stylist.getName());
        values.put("image", stylist.getImage());
        values.put("description", stylist.getDescription());
        values.put("priority", stylist.getPriority());
        values.put("state", stylist.isActive() ? 1 : 0);
        return values;
    }

    /**
     * Active rows (state = 1) in ascending priority order.
     */
    public List<Stylist> getAll(long softId) {
        List<Stylist> items = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM team where state = 1 ORDER BY priority;", null);
        if (cursor.moveToFirst()) {
            do {
                items.add(cursorToStylist(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Upsert by id: an existing row is updated, otherwise one is inserted.
     */
    public long save(Stylist stylist) {
        String[] id = new String[]{stylist.getId() + ""};
        Cursor cursor = database.query("team", null, "id=?", id, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists)
            return database.update("team", toContentValues(stylist), "id=?", id);
        else
            return database.insert("team", null, toContentValues(stylist));
    }
}
