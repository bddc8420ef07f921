/*
 * Owns the DatabaseHelper for "ichto_learning.db" and the single SQLiteDatabase handle it opens.
 * Each get...Dao call wraps that same handle in a new DAO. open must run before any getter,
 * because the DAOs keep whatever handle is current when they are made, and close shuts the handle
 * that every DAO shares.
 */
package com.sytario.ichto_learning.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytario.ichto_learning.database.dao.CategoryDao;
import com.sytario.ichto_learning.database.dao.CertificateDao;
import com.sytario.ichto_learning.database.dao.MessageDao;
import com.sytario.ichto_learning.database.dao.NewsDao;
import com.sytario.ichto_learning.database.dao.ProductDao;
import com.sytario.ichto_learning.database.dao.StylistTable;

public class DatabaseManager {
    private SQLiteDatabase database;
    private DatabaseHelper helper;

    public DatabaseManager(Context context) {
        // The version number drives DatabaseHelper: raising it runs onUpgrade, which wipes and
        // recreates all tables.
        helper = new DatabaseHelper(context, "ichto_learning.db", null, 9);
    }

    /**
     * Calling this again while the handle is open does nothing. If opening for writing throws
     * SQLiteException, it falls back to getReadableDatabase.
     */
    public void open() {
        if(database != null && database.isOpen()){
            return;
        }
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException ex) {
            database = helper.getReadableDatabase();
        }
    }

    /**
     * Assumes open has already set the handle. Closing it affects every DAO obtained from this
     * manager.
     */
    public void close() {
        if (database.isOpen()) {
            database.close();
        }
    }

    public NewsDao getNewsDao() {
        return new NewsDao(database);
    }

    public MessageDao getMessageDao() {
        return new MessageDao(database);
    }

    public ProductDao getProductDao() {
        return new ProductDao(database);
    }

    public CategoryDao getCategoryDao() {
        return new CategoryDao(database);
    }


    public CertificateDao getCertificateDao() {
        return new CertificateDao(database);
    }

    /**
     * Returns the team table's accessor, StylistTable, built on the same shared handle.
     */
    public StylistTable  getTeamDao() {
        return new StylistTable(database);
    }
}
