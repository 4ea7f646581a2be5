/*
 * Holds the users table name and its CREATE statement; DatabaseCallback is the shape of a step run
 * on a fresh database.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * The users table, made by DatabaseHelper.onCreate through DatabaseSetupCallback.
 */
public final class DatabaseSchema {

    public static final String TABLE_USERS = "users";

    /**
     * Runs on a database that has just been created.
     */
    public interface DatabaseCallback {
        void apply(SQLiteDatabase database);
    }

    public static void setUpDatabase(SQLiteDatabase database) {
        // AUTOINCREMENT keeps ids from being reused after a delete.
        database.execSQL("CREATE TABLE " + TABLE_USERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER, name TEXT, contact TEXT, image TEXT, video TEXT)");
    }
}
