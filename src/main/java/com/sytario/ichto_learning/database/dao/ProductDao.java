/*
 * Maps Product objects to the product table and back, using a handle supplied by DatabaseManager.
 * tableSchema gives the columns that DatabaseHelper creates. toContentValues and cursorToProduct
 * share those column names, with the product's file name stored in the "image" column. save
 * upserts by id, and findAll lists the active products under one parent value in id order.
 */
package com.sytario.ichto_learning.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.database.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDao {
    private SQLiteDatabase database;

    public ProductDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Reads the current row by column name. The file name comes from "image", and a state of 1
     * maps to active.
     */
    private Product cursorToProduct(Cursor cursor) {
        Product product = new Product();
        product.setId(cursor.getInt(cursor.getColumnIndex("id")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        product.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
        product.setFileName(cursor.getString(cursor.getColumnIndex("image")));
        product.setActive(cursor.getInt(cursor.getColumnIndex("state")) == 1);
        product.setBrandId(cursor.getInt(cursor.getColumnIndex("brandid")));
        product.setCategoryId(cursor.getInt(cursor.getColumnIndex("cat_id")));
        product.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
        product.setParent(cursor.getString(cursor.getColumnIndex("parent")));
        return product;
    }

    /**
     * parent is declared TEXT, which affects how findAll compares it with a number.
     */
    public static JSONObject tableSchema() throws JSONException {
        JSONObject schemaDefinition = new JSONObject();
        JSONObject fields = new JSONObject();
        schemaDefinition.put("Table", "product");

        fields.put("id", "INTEGER PRIMARY KEY");
        fields.put("name", "TEXT");
        fields.put("comment", "TEXT");
        fields.put("image", "TEXT");
        fields.put("state", "INTEGER");
        fields.put("cat_id", "INTEGER");
        fields.put("brand", "TEXT");
        fields.put("brandid", "INTEGER");
        fields.put("unit", "TEXT");
        fields.put("parent", "TEXT");

        schemaDefinition.put("Fields", fields);
        return schemaDefinition;
    }


    /**
     * The caller's id becomes the primary key, and the file name is written to "image".
     */
    private ContentValues toContentValues(Product product) {
        ContentValues values = new ContentValues();
        values.put("id", product.getId());
        values.put("name", product.getName());
        values.put("comment", product.getComment());
        values.put("image", product.getFileName());
        values.put("unit",product.getUnit());
        values.put("state", product.isActive() ? 1 : 0);
        values.put("cat_id", product.getCategoryId());
        values.put("brand", product.getBrand());
        values.put("brandid", product.getBrandId());
        values.put("parent", product.getParent());

        return values;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insert(Product product) {
        return database.insert("product", null, toContentValues(product));
    }

    /**
     * Returns an empty list when no active product has the given parent.
     */
    public List<Product> findAll(long parent) {

        List<Product> items = new ArrayList<>();
        // findAll(12) builds "parent = 12". Because the column has TEXT affinity, SQLite compares
        // the literal as '12', so a stored "12" matches but "012" does not. Only rows with state =
        // 1 are returned, sorted by ascending id.
        String query = "SELECT * FROM product where state = 1 and parent = " + parent + " ORDER BY id;";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(cursorToProduct(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();


        return items;
    }

    /**
     * Returns the number of rows rewritten for this id, which is 0 when none exists.
     */
    public long update(Product product) {
        ContentValues values = toContentValues(product);
        return database.update("product", values, "id" + "=?", new String[]{product.getId() + ""});
    }

    /**
     * Builds a selection such as "id=7". If a row exists, update runs and returns a changed-row
     * count; otherwise insert runs and returns the new row id or -1.
     */
    public long save(Product product) {
        String query = "id" + "=" + product.getId();
        Cursor cursor = database.query("product", null, query, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists)
            return update(product);
        else
            return insert(product);
    }


}
