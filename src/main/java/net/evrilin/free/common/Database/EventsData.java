/*
 * Creates and versions the app's local SQLite store. onCreate builds three tables and seeds the
 * setting table with eight default flag rows. onUpgrade logs both version numbers, drops the
 * tables and reruns onCreate, so a store left at an older version comes back holding only those
 * defaults. Constructing the helper opens nothing: the file is created or upgraded on the first
 * getReadableDatabase or getWritableDatabase call made through it.
 */
package net.evrilin.free.common.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens evrilin.db and builds the setting, history and checkList tables on first use. Any
 * change of DATABASE_VERSION clears all stored data, because onUpgrade drops every table.
 */
public class EventsData extends SQLiteOpenHelper {

    private final String TAG = this.getClass().getSimpleName();
    private static final String DATABASE_NAME = "evrilin.db";
    /**
     * Raising this number makes the framework call onUpgrade the next time an existing file is
     * opened.
     */
    private static final int DATABASE_VERSION = 7;
    public EventsData(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase database)
    {
        // setting has no key or unique constraint, so nothing stops two rows from sharing a
        // setting_id; HandleDB.getCheck then keeps the flag of the last matching row it reads.
        database.execSQL("CREATE TABLE setting(setting_id text, setting_flag text); ");
        database.execSQL("CREATE TABLE history (history_no integer primary key, section text, app_name text, history_time text, use_ck text); ");
        database.execSQL("CREATE TABLE checkList(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_name text, app_icon text, app_type text, app_location text, app_percent text, app_spy_percent text, app_permisson text, app_size text, app_scan_date text); ");


        // Seeds one row per setting id with its default flag. HandleDB.updateEvent only updates
        // existing rows, so an id not seeded here can never be given a value.
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('AD','0') ");
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('M1','N') ");
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('M2','N') ");
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('P1','Y') ");
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('P2','Y') ");
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('P3','Y') ");
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('NET','Y') ");
        database.execSQL("INSERT INTO setting (setting_id,setting_flag) values('PERM','N') ");

    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.d(TAG, "Version (old/new):" + oldVersion +" , "+ newVersion);
        database.execSQL("DROP TABLE IF EXISTS setting ");
        database.execSQL("DROP TABLE IF EXISTS history ");
        database.execSQL("DROP TABLE IF EXISTS checkList");

        onCreate(database);

    }

}
