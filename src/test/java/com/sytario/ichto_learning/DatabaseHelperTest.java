/*
 * Checks the app's SQLite helper. Version 9 must create six expected tables, and moving from 9 to
 * 10 must empty them and reset the values kept by the account store. The DAOs must close every
 * cursor they open. For that check the helper is given a cursor factory that records each cursor
 * it makes, so any cursor a save or findAll leaves open fails the final loop.
 */
package com.sytario.ichto_learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.database.DatabaseHelper;
import com.sytario.ichto_learning.database.dao.CategoryDao;
import com.sytario.ichto_learning.database.dao.MessageDao;
import com.sytario.ichto_learning.database.dao.NewsDao;
import com.sytario.ichto_learning.database.dao.ProductDao;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.database.model.News;
import com.sytario.ichto_learning.database.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * Sorted names, compared with the sorted output of tables; spelled as the schema spells them.
     */
    private static final List<String> TABLES = Arrays.asList("category", "cetificate", "message", "news", "product", "team");
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void createsEveryTable() {
        assertEquals(TABLES, tables(new DatabaseHelper(app, "ichto_learning.db", null, 9).getWritableDatabase()));
    }

    @Test
    public void upgradeClearsTheAccountStoreAndRebuildsEveryTableEmpty() {
        SQLiteDatabase old = new DatabaseHelper(app, "ichto_learning.db", null, 9).getWritableDatabase();
        // One row per table with id 1, so an empty table after the upgrade shows its rows were
        // dropped.
        for (String table : TABLES) old.execSQL("INSERT INTO " + table + "(id) VALUES (1)");
        old.close();
        // Non-zero values, a news date of 42 and state 3, so a reset to 0 by the upgrade can be
        // seen.
        new AccountDatabase(app).getDates().setNewsDate(42);
        new AccountDatabase(app).getAccountStatus().setState(3);

        // Opening the same file with version 10 over version 9 runs the helper's upgrade path.
        SQLiteDatabase db = new DatabaseHelper(app, "ichto_learning.db", null, 10).getWritableDatabase();
        assertEquals(0, new AccountDatabase(app).getDates().getNewsDate());
        assertEquals(0, new AccountDatabase(app).getAccountStatus().getState());
        assertEquals(TABLES, tables(db));
        for (String table : TABLES) assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
    }

    @Test
    public void daoSavesAndReadsCloseEveryCursor() {
        List<Cursor> cursors = new ArrayList<>();
        // Builds each cursor as SQLiteDatabase would and records it before returning it.
        SQLiteDatabase db = new DatabaseHelper(app, "cursors.db", (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, 9).getWritableDatabase();
        for (int i = 0; i < 2; i++) {
            new NewsDao(db).save(new News());
            new ProductDao(db).save(new Product());
            new CategoryDao(db).save(new Category());
        }
        new NewsDao(db).findAll(AppConfig.softId);
        new ProductDao(db).findAll(0);
        new CategoryDao(db).findAll(AppConfig.softId);
        new MessageDao(db).findAll(AppConfig.softId);
        // Six saves and four findAll calls are ten DAO calls, yet 13 cursors are expected, so some
        // calls open more than one; each of them must still be closed.
        assertEquals(13, cursors.size());
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }

    /**
     * Reads every table name as one group_concat string, leaving out the two tables Android and
     * SQLite add themselves. It then splits on commas and sorts, so creation order does not
     * matter.
     */
    private static List<String> tables(SQLiteDatabase db) {
        return Arrays.stream(DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM sqlite_master"
                + " WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null).split(","))
                .sorted().collect(Collectors.toList());
    }
}
