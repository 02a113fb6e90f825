/*
 * Reads and writes single flags in the setting table through an EventsData helper owned by each
 * instance. Both methods open the database, act on the rows whose setting_id matches, and close
 * the helper before returning, so the next call reopens the file. Errors are logged or printed and
 * are never passed on to the caller.
 */
package net.evrilin.free.common.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class HandleDB
{
    Context context;
    EventsData events;
    private static final String TAG = "HandleDB";

    public HandleDB(Context context)
    {
        this.context = context;
        this.events = new EventsData(context);
    }

    /**
     * Puts term into the column named by col_send for every setting row whose setting_id equals
     * w_id. If no row matches, nothing is inserted and the table is left unchanged.
     */
    public void updateEvent(String col_send, String term, String w_id)
    {
        try
        {
            SQLiteDatabase database = this.events.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(col_send, term);
            database.update("setting", values, "setting_id=?", new String[] { w_id });
        }
        catch (Exception e){
            System.out.println(e);
        }
        finally
        {
            if (this.events != null) {
                this.events.close();
            }
        }
    }

    /**
     * Returns setting_flag, which is index 1 in columns, for w_id. The result stays "N" when no
     * row matches or the query fails, and when ids are duplicated the last row read wins.
     */
    public String getCheck(String w_id)
    {
        String status = "N";
        String[] columns = { "setting_id", "setting_flag" };
        Cursor cursor = null;
        try
        {
            SQLiteDatabase database = this.events.getReadableDatabase();
            cursor = database.query("setting", columns, "setting_id=?", new String[] { w_id }, null, null, null);
            while (cursor.moveToNext())
            {

                status = cursor.getString(1);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
        finally
        {
            // The cursor and the helper are closed only when the query returned a cursor.
            if (cursor != null) {
                cursor.close();
                if (events != null) {
                    this.events.close();
                }
            }
        }
        return status;
    }
}
