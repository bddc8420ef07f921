/*
 * Maps Category objects to rows of the category table and back, using a handle supplied by
 * DatabaseManager. tableSchema gives the layout DatabaseHelper uses to create the table, and
 * toContentValues and cursorToCategory must use the same column names. save works as an upsert
 * keyed by id, and findAll returns the active categories in id order.
 */
package com.sytario.ichto_learning.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.database.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDao {
    private SQLiteDatabase database;

    public CategoryDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Reads the cursor's current row by column name. The state column holds 1 for active; any
     * other value maps to inactive.
     */
    private Category cursorToCategory(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getInt(cursor.getColumnIndex("id")));
        category.setName(cursor.getString(cursor.getColumnIndex("name")));
        category.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
        category.setImage(cursor.getString(cursor.getColumnIndex("image")));
        category.setBanner(cursor.getString(cursor.getColumnIndex("banner")));
        category.setActive(cursor.getInt(cursor.getColumnIndex("state")) == 1);
        return category;
    }

    /**
     * A change here only reaches devices with a new database or after onUpgrade runs, which
     * happens when the version in DatabaseManager is raised.
     */
    public static JSONObject tableSchema() throws JSONException {
        JSONObject schemaDefinition = new JSONObject();
        JSONObject fields = new JSONObject();
        schemaDefinition.put("Table", "category");

        fields.put("id", "INTEGER PRIMARY KEY");
        fields.put("name", "TEXT");
        fields.put("parent_id", "INTEGER");
        fields.put("image", "TEXT");
        fields.put("banner", "TEXT");
        fields.put("state", "INTEGER");

        schemaDefinition.put("Fields", fields);
        return schemaDefinition;
    }


    /**
     * The caller's id is written too, so insert stores that id as the primary key instead of
     * letting SQLite pick one.
     */
    private ContentValues toContentValues(Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.getId());
        values.put("name", category.getName());
        values.put("parent_id", category.getParentId());
        values.put("image", category.getImage());
        values.put("banner", category.getBanner());
        values.put("state", category.isActive() ? 1 : 0);

        return values;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails, for example on a duplicate id.
     */
    public long insert(Category category) {
        return database.insert("category", null, toContentValues(category));
    }

    /**
     * Returns only rows with state = 1, ordered by ascending id. An empty table gives an empty
     * list.
     */
    public List<Category> findAll(long softId) {
        List<Category> all = new ArrayList<>();
        Cursor cursorAll = database.rawQuery("SELECT * FROM category;", null);
        if (cursorAll.moveToFirst()) {
            do {
                all.add(cursorToCategory(cursorAll));
            }
            while (cursorAll.moveToNext());
        }
        cursorAll.close();

        List<Category> rootItems = new ArrayList<>();
        String query = "SELECT * FROM category where state = 1 ORDER BY id;";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                rootItems.add(cursorToCategory(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();


        return rootItems;
    }

    /**
     * Matches on id, bound as a string argument, and returns the number of rows changed, which is
     * 0 when no row has that id.
     */
    public long update(Category category) {
        ContentValues values = toContentValues(category);
        return database.update("category", values, "id" + "=?", new String[]{category.getId() + ""});
    }

    /**
     * For id 5 the selection is "id=5". If a row exists, update runs and returns 1 (rows changed);
     * otherwise insert runs and returns the new row id, 5. The meaning of the result therefore
     * depends on which branch ran.
     */
    public long save(Category category) {
        String query = "id" + "=" + category.getId();
        Cursor cursor = database.query("category", null, query, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists)
            return update(category);
        else
            return insert(category);
    }
}
