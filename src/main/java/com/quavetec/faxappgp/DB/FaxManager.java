/*
 * Keeps faxes in one SQLite table behind static methods that callers use without an instance. Each
 * call goes through db(), which lazily builds one helper on the application context and opens the
 * writable database. values() turns a Fax into a row, and query() turns rows back into Fax objects
 * ordered by id.
 */
package com.quavetec.faxappgp.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of faxes: one SQLite row a fax, with the columns the queries select on and the
 * whole fax as JSON.
 */
public class FaxManager extends SQLiteOpenHelper {
    private static final String TABLE = "fax";
    private static FaxManager instance;
    private final Context context;
    private static final Gson gson = new Gson();

    private FaxManager(Context context) {
        super(context, "fax.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot build two helpers at once. The comparison with the
     * application context rebuilds the helper if that context changes.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FaxManager(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, status TEXT, send_id TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The JSON is made from the fax as it is at this moment, so on an insert it still carries the
     * old id.
     */
    private static ContentValues values(Fax fax) {
        ContentValues values = new ContentValues();
        values.put("type", fax.getType());
        values.put("status", fax.getStatus());
        values.put("send_id", fax.getSend_id());
        values.put("json", gson.toJson(fax));
        return values;
    }

    private static List<Fax> query(Context context, String where, String... args) {
        List<Fax> list = new ArrayList<>();
        // Only id and json are read, and the row id then overwrites the id parsed from the JSON.
        // try-with-resources closes the cursor even if parsing throws.
        try (Cursor cursor = db(context).query(TABLE, new String[]{"id", "json"}, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                Fax fax = gson.fromJson(cursor.getString(1), Fax.class);
                fax.setId(cursor.getLong(0));
                list.add(fax);
            }
        }
        return list;
    }

    /**
     * Stores a new fax and gives it its id.
     */
    public static long addFax(Context context, Fax fax) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that -1 becomes the
        // fax's id.
        long id = db(context).insert(TABLE, null, values(fax));
        fax.setId(id);
        return id;
    }

    public static void updateFax(Context context, Fax fax) {
        // Rewrites all four columns from the fax; an id that matches no row, such as 0, changes
        // nothing.
        db(context).update(TABLE, values(fax), "id = ?", new String[]{String.valueOf(fax.getId())});
    }

    public static void deleteFax(Context context, Fax fax) {
        db(context).delete(TABLE, "id = ?", new String[]{String.valueOf(fax.getId())});
    }

    public static List<Fax> getAllFaxsByType(Context context, String type) {
        return query(context, "type = ?", type);
    }

    /**
     * The faxes of that type that are still being sent (status "1"): those whose status the server
     * may have changed.
     */
    public static List<Fax> getAllFaxsByTypeAndStatus(Context context, String type) {
        return query(context, "type = ? AND status = ?", type, "1");
    }

    public static Fax getFaxBySendId(Context context, String sendId) {
        List<Fax> list = query(context, "send_id = ?", sendId);
        // Rows come back ordered by id, so this is the earliest stored match; null when there is
        // none.
        return list.isEmpty() ? null : list.get(0);
    }
}
