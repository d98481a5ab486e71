/*
 * SQLite helper that creates the offers, un-uploaded offers, sign-in, alarm and package tables
 * from SQL strings held in OffersDatabase. On upgrade it drops those tables and a push table, then
 * creates them again, so stored rows do not survive a version change.
 */
package com.up.offers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OffersDatabase.tableOffersInfoMoreSql);
        db.execSQL(OffersDatabase.tableOffersInfoUnUploadSql);
        db.execSQL(OffersDatabase.tableOffersInfoSignInSql);
        db.execSQL(OffersDatabase.table_alarm);
        db.execSQL(OffersDatabase.tabel_package);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // These names must match the tables the OffersDatabase statements create, so that
            // onCreate starts from missing tables.
            db.execSQL(" DROP TABLE IF EXISTS AdInfoMore");
            db.execSQL(" DROP TABLE IF EXISTS push");
            db.execSQL(" DROP TABLE IF EXISTS AdInfoUnUpload");
            db.execSQL(" DROP TABLE IF EXISTS sign_in_table");
            db.execSQL(" DROP TABLE IF EXISTS table_alarm");
            db.execSQL(" DROP TABLE IF EXISTS tabel_package");
        }
        // onCreate is called after the drops so the schema is rebuilt within the same upgrade.
        onCreate(db);
    }
}
