/*
 * Keeps one SQLite table of packages, created on first open at schema version 1, with lookups by
 * package name, an insert from a model and a delete by id. Both lookups run the same parameterised
 * query through findPackage and differ only in the column they read back, and each closes its
 * cursor before returning. Every write opens the writable database on the call.
 */
package com.lannovo.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannovo.Model.LANNOVO_PackagesModel;

/**
 * The store of launchable apps: one table with an id, the package name, the app name and a
 * status per app.
 */
public class LANNOVO_DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_PACKAGES = "packages";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_STATUS = "status";

    public LANNOVO_DatabaseHelper(Context context) {
        // The file name and version 1 are fixed here; a higher version would call onUpgrade, which
        // leaves the table as it is.
        super(context, "lannovo_packages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_name has no unique constraint, so inserting the same package twice stores two
        // rows, and the lookups then read only the first row the query returns.
        db.execSQL("CREATE TABLE " + TABLE_PACKAGES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PACKAGE_NAME + " TEXT, " + COLUMN_APP_NAME + " TEXT, " + COLUMN_STATUS + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the id of the stored package, or -1 when it is not stored.
     */
    public int findId(String packageName) {
        try (Cursor cursor = findPackage(COLUMN_ID, packageName)) {
            // An empty cursor yields -1, which cannot match a stored id because AUTOINCREMENT ids
            // start at 1.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Returns the package name when it is stored, else null.
     */
    public String findPackageName(String packageName) {
        try (Cursor cursor = findPackage(COLUMN_PACKAGE_NAME, packageName)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private Cursor findPackage(String column, String packageName) {
        // The package name is passed as a bound argument rather than built into the SQL, so names
        // containing quotes need no escaping.
        return getReadableDatabase().query(TABLE_PACKAGES, new String[]{column},
                COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName}, null, null, null);
    }

    public void insertPackage(LANNOVO_PackagesModel packages) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_NAME, packages.packageName);
        values.put(COLUMN_APP_NAME, packages.appName);
        values.put(COLUMN_STATUS, packages.status);
        getWritableDatabase().insert(TABLE_PACKAGES, null, values);
    }

    public void deletePackage(int id) {
        getWritableDatabase().delete(TABLE_PACKAGES, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
