/*
 * Creates and upgrades the app's SQLite schema. Each DAO describes its table as JSON, with the
 * table name under "Table" and a column-to-type map under "Fields". buildCreateTableSql turns that
 * into a CREATE TABLE statement, and onCreate runs one for each of six tables. onUpgrade clears
 * the account store through AccountDatabase, drops the tables by name and rebuilds them with
 * onCreate, so any version change discards the local data.
 */
package com.sytario.ichto_learning.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.database.dao.CategoryDao;
import com.sytario.ichto_learning.database.dao.CertificateDao;
import com.sytario.ichto_learning.database.dao.MessageDao;
import com.sytario.ichto_learning.database.dao.NewsDao;
import com.sytario.ichto_learning.database.dao.ProductDao;
import com.sytario.ichto_learning.database.dao.StylistTable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept only so onUpgrade can build an AccountDatabase.
     */
    Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Joins each column name and type with a space and separates the pairs with ", ". For example
     * {"Table":"category","Fields":{"id":"INTEGER PRIMARY KEY","name":"TEXT"}} gives "CREATE TABLE
     * category(id INTEGER PRIMARY KEY, name TEXT);". Column order follows fields.keys(). Names and
     * types are pasted in unquoted, so they must already be valid SQL. "Fields" needs at least one
     * key, because the first keys.next() throws on an empty map.
     */
    private String buildCreateTableSql(JSONObject schema) throws JSONException {
        StringBuilder statementBuilder = new StringBuilder();
        statementBuilder.append("CREATE TABLE ");
        statementBuilder.append(schema.getString("Table"));
        statementBuilder.append("(");
        JSONObject fields = schema.getJSONObject("Fields");
        Iterator<String> keys = fields.keys();
        // The first key is read before the loop so that ", " is written only between pairs and
        // never after the last one.
        String key = keys.next();
        while (true) {
            statementBuilder.append(key);
            statementBuilder.append(" ").append(fields.getString(key));
            //prepare for next in loop.
            if (keys.hasNext()) {
                key = keys.next();
                statementBuilder.append(", ");
            } else {
                break;
            }

        }
        statementBuilder.append(");");

        return statementBuilder.toString();

    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created. onUpgrade also calls it
     * after dropping the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All tables are created inside one try. The first failure stops the rest; it is logged and
        // thrown on, so the database is not marked created and the next open tries again.
        try {
            //Create news table.
            sqLiteDatabase.execSQL(buildCreateTableSql(NewsDao.tableSchema()));
            //Create message table.
            sqLiteDatabase.execSQL(buildCreateTableSql(MessageDao.tableSchema()));
            //Create product table.
            sqLiteDatabase.execSQL(buildCreateTableSql(ProductDao.tableSchema()));
            //Create category table
            sqLiteDatabase.execSQL(buildCreateTableSql(CategoryDao.tableSchema()));
            //Create certificate table
            sqLiteDatabase.execSQL(buildCreateTableSql(CertificateDao.tableSchema()));

            //Create Team table.
            sqLiteDatabase.execSQL(buildCreateTableSql(StylistTable.tableSchema()));

        } catch (Exception ex) {
            Log.e("DataBase Create", ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * Runs when the stored version is older than the one passed to the constructor, which
     * DatabaseManager sets to 9. Nothing is migrated: the old rows are dropped and the tables are
     * recreated empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The account store is cleared before the content tables are dropped, so account data does
        // not outlive the content it was synced with.
        new AccountDatabase(context).open().clear();
        db.execSQL("DROP TABLE IF EXISTS news");
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS product");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS cetificate");
        db.execSQL("DROP TABLE IF EXISTS team");
        // Rebuilds every table from the DAOs' current tableSchema definitions.
        onCreate(db);
    }
}
