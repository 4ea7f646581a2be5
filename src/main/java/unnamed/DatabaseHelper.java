/*
 * Reads and writes UserData rows in one SQLite table through the platform's open helper, which
 * creates the file on first use and runs onCreate then. values maps a user to columns without its
 * id, so insert lets SQLite pick the id and update keeps the row's own; update and delete find
 * rows by id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralalin.ghost_video_call.model.UserData;

import java.util.ArrayList;

/**
 * The stored users: the seeded ghosts and the user's own contacts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "ghost_video_call.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, only when the database file does not exist yet.
        DatabaseSetupCallback.getInstance().apply(db);
    }

    /**
     * Called only when the version passed to super rises above the stored one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static ContentValues values(UserData user) {
        ContentValues values = new ContentValues();
        values.put("type", user.getType());
        values.put("name", user.getName());
        values.put("contact", user.getContact());
        values.put("image", user.getImage());
        values.put("video", user.getVideo());
        return values;
    }

    /**
     * Inserts the user and gives it the new row's id.
     */
    public void addUser(UserData user) {
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // user's id.
        user.setId((int) getWritableDatabase().insert(DatabaseSchema.TABLE_USERS, null, values(user)));
    }

    public ArrayList<UserData> getAllUsers() {
        ArrayList<UserData> users = new ArrayList<>();
        // Rows come ordered by id; the column indexes below follow this projection, and the cursor
        // closes when the block ends. An empty table gives an empty list.
        try (Cursor cursor = getReadableDatabase().query(DatabaseSchema.TABLE_USERS,
                new String[]{"id", "type", "name", "contact", "image", "video"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                UserData user = new UserData();
                user.setId(cursor.getInt(0));
                user.setType(cursor.getInt(1));
                user.setName(cursor.getString(2));
                user.setContact(cursor.getString(3));
                user.setImage(cursor.getString(4));
                user.setVideo(cursor.getString(5));
                users.add(user);
            }
        }
        return users;
    }

    public void updateUser(int id, UserData user) {
        // An id with no row changes nothing.
        getWritableDatabase().update(DatabaseSchema.TABLE_USERS, values(user), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteUser(UserData user) {
        getWritableDatabase().delete(DatabaseSchema.TABLE_USERS, "id = ?",
                new String[]{String.valueOf(user.getId())});
    }
}
