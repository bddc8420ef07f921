/*
 * Maps News objects to the news table and back, using a handle supplied by DatabaseManager.
 * tableSchema gives the columns DatabaseHelper creates, and toContentValues and cursorToNews use
 * the same names, including the capitalised "Priority". save upserts by id through insert or
 * update, and findAll lists the active items newest id first.
 */
package com.sytario.ichto_learning.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.database.model.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDao {
    private SQLiteDatabase database;

    public NewsDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Reads the current cursor row by column name. "Priority" must be spelled the same here, in
     * tableSchema and in toContentValues. A state of 1 maps to active.
     */
    private News cursorToNews(Cursor cursor) {
        News news = new News();
        news.setId(cursor.getLong(cursor.getColumnIndex("id")));
        news.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        news.setContent(cursor.getString(cursor.getColumnIndex("content")));
        news.setPriority(cursor.getInt(cursor.getColumnIndex("Priority")));
        news.setImage(cursor.getString(cursor.getColumnIndex("image")));
        news.setActive(cursor.getInt(cursor.getColumnIndex("state")) == 1);
        return news;
    }

    /**
     * A schema change reaches existing installs only through onUpgrade, which drops all cached
     * news.
     */
    public static JSONObject tableSchema() throws JSONException {
        JSONObject schemaDefinition = new JSONObject();
        JSONObject fields = new JSONObject();
        schemaDefinition.put("Table", "news");

        fields.put("id", "INTEGER PRIMARY KEY");
        fields.put("subject", "TEXT");
        fields.put("content", "TEXT");
        fields.put("image", "TEXT");
        fields.put("state", "INTEGER");
        fields.put("Priority", "INTEGER");

        schemaDefinition.put("Fields", fields);
        return schemaDefinition;
    }

    /**
     * The caller's id is stored as the primary key. active is written as state 1 or 0.
     */
    private ContentValues toContentValues(News news) {
        ContentValues values = new ContentValues();
        values.put("id", news.getId());
        values.put("subject", news.getSubject());
        values.put("content", news.getContent());
        values.put("image", news.getImage());
        values.put("Priority", news.getPriority());
        values.put("state", news.isActive() ? 1 : 0);
        return values;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example on a duplicate id.
     */
    public long insert(News feed) {
        return database.insert("news", null, toContentValues(feed));
    }

    /**
     * Returns only rows with state = 1, sorted by id descending.
     */
    public List<News> findAll(long softId) {
        List<News> all = new ArrayList<>();
        Cursor cursorAll = database.rawQuery("SELECT * FROM news;", null);
        if (cursorAll.moveToFirst()) {
            do {
                all.add(cursorToNews(cursorAll));
            }
            while (cursorAll.moveToNext());
        }
        cursorAll.close();

        List<News> rootItems = new ArrayList<>();
        // Active ids 3, 7 and 5 come back in the order 7, 5, 3.
        String query = "SELECT * FROM news where state = 1 ORDER BY id DESC;";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                rootItems.add(cursorToNews(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return rootItems;
    }

    /**
     * Returns the count of rows with the item's id that were rewritten, which is 0 when none
     * exists.
     */
    public long update(News news) {
        ContentValues values = toContentValues(news);
        return database.update("news", values, "id" + "=?", new String[]{news.getId() + ""});
    }

    /**
     * For id 12 the selection is "id=12". An existing row is updated and the result is the
     * changed-row count, 1; otherwise the row is inserted and the result is its row id, 12.
     */
    public long save(News news) {
        String query = "id" + "=" + news.getId();
        Cursor cursor = database.query("news", null, query, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists)
            return update(news);
        else
            return insert(news);
    }

}
