package com.sytario.ichto_learning;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.database.DatabaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private static final List<String> TABLES = Arrays.asList("category", "cetificate", "message", "news", "product", "team");
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void createsEveryTable() {
        assertEquals(TABLES, tables(new DatabaseHelper(app, "ichto_learning.db", null, 9).getWritableDatabase()));
    }

    @Test
    public void upgradeClearsTheAccountStoreAndRebuildsEveryTableEmpty() {
        SQLiteDatabase old = new DatabaseHelper(app, "ichto_learning.db", null, 9).getWritableDatabase();
        for (String table : TABLES) old.execSQL("INSERT INTO " + table + "(id) VALUES (1)");
        old.close();
        new AccountDatabase(app).getDates().setNewsDate(42);
        new AccountDatabase(app).getStatus().setStatus(3);

        SQLiteDatabase db = new DatabaseHelper(app, "ichto_learning.db", null, 10).getWritableDatabase();
        assertEquals(0, new AccountDatabase(app).getDates().getFirstSyncVersion());
        assertEquals(0, new AccountDatabase(app).getStatus().getState());
        assertEquals(TABLES, tables(db));
        for (String table : TABLES) assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
    }

    private static List<String> tables(SQLiteDatabase db) {
        return Arrays.stream(DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM sqlite_master"
                + " WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null).split(","))
                .sorted().collect(Collectors.toList());
    }
}
