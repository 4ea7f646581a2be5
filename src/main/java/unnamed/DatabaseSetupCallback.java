/*
 * A stateless DatabaseSchema.DatabaseCallback whose apply passes each database it receives to
 * DatabaseSchema.setUpDatabase; the one shared INSTANCE serves every caller.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shared callback that forwards the database to {@link DatabaseSchema#setUpDatabase}.
 */
public final class DatabaseSetupCallback implements DatabaseSchema.DatabaseCallback {

    public static final DatabaseSetupCallback
            INSTANCE = new DatabaseSetupCallback();

    public static DatabaseSchema.DatabaseCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void apply(SQLiteDatabase database) {
        DatabaseSchema.setUpDatabase(database);
    }
}
