package com.sytario.ichto_learning.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.database.model.Certificate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the certificate table (named cetificate) through a handle owned by
 * DatabaseManager.
 */
public class CertificateDao {
    private SQLiteDatabase database;

    public CertificateDao(SQLiteDatabase database) {
        this.database = database;
    }

    private Certificate cursorToCertificate(Cursor cursor) {
        Certificate certificate = new Certificate();
        certificate.setId(cursor.getLong(cursor.getColumnIndex("id")));
        certificate.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        certificate.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        certificate.setStylistId(cursor.getInt(cursor.getColumnIndex("stylist_id")));
        certificate.setActive(cursor.getInt(cursor.getColumnIndex("state")) == 1);
        return certificate;
    }

    public static JSONObject tableSchema() throws JSONException {
        JSONObject schemaDefinition = new JSONObject();
        JSONObject fields = new JSONObject();
        schemaDefinition.put("Table", "cetificate");

        fields.put("id", "INTEGER PRIMARY KEY");
        fields.put("description", "TEXT");
        fields.put("priority", "INTEGER");
        fields.put("stylist_id", "INTEGER");
        fields.put("state", "INTEGER");
        // 0 for a row saved since the last completed certificate sync, 1 once markSynced ran.
        fields.put("synced", "INTEGER");

        schemaDefinition.put("Fields", fields);
        return schemaDefinition;
    }

    private ContentValues toContentValues(Certificate certificate) {
        ContentValues values = new ContentValues();
        values.put("id", certificate.getId());
        values.put("description", certificate.getDescription());
        values.put("priority", certificate.getPriority());
        values.put("stylist_id", certificate.getStylistId());
        values.put("state", certificate.isActive() ? 1 : 0);
        values.put("synced", 0);
        return values;
    }

    /**
     * Active certificates of one stylist, in ascending priority order.
     */
    public List<Certificate> getByStylist(long softId, long stylistId) {
        List<Certificate> items = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM cetificate where state = 1 and stylist_id = ? ORDER BY priority;",
                new String[]{stylistId + ""});
        if (cursor.moveToFirst()) {
            do {
                items.add(cursorToCertificate(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Upsert by id: an existing row is updated, otherwise one is inserted.
     */
    public long save(Certificate certificate) {
        String[] id = new String[]{certificate.getId() + ""};
        Cursor cursor = database.query("cetificate", null, "id=?", id, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists)
            return database.update("cetificate", toContentValues(certificate), "id=?", id);
        else
            return database.insert("cetificate", null, toContentValues(certificate));
    }

    /**
     * Marks every saved certificate as synced.
     */
    public long markSynced(long softId) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        return database.update("cetificate", values, "synced = ?", new String[]{"0"});
    }
}
