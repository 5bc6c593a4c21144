/*
 * Keeps an on-device SQLite database with two tables for records that could not be sent:
 * migrations, which has an infected column, and return_migrations, which does not. Both tables are
 * created on first open. Any version change drops both and creates them again, discarding all
 * stored rows.
 */
package de.callara.froschwanderung;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "frog_tracking.db";
    /**
     * Raising this number runs onUpgrade on the next open, and that deletes every locally stored
     * record.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The columns match the sender's fields plus a date. Temperature is stored as REAL and the
     * counter and infected flag as INTEGER.
     */
    private static final String CREATE_MIGRATIONS_TABLE =
            "CREATE TABLE IF NOT EXISTS migrations (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date TEXT, " +
                    "temperature REAL, " +
                    "weather_description TEXT, " +
                    "location TEXT, " +
                    "frog_counter INTEGER, " +
                    "frog_species TEXT, " +
                    "infected INTEGER)";

    private static final String CREATE_RETURN_MIGRATIONS_TABLE =
            "CREATE TABLE IF NOT EXISTS return_migrations (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date TEXT, " +
                    "temperature REAL, " +
                    "weather_description TEXT, " +
                    "location TEXT, " +
                    "frog_counter INTEGER, " +
                    "frog_species TEXT)";

    public LocalDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MIGRATIONS_TABLE);
        db.execSQL(CREATE_RETURN_MIGRATIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables before onCreate lets the IF NOT EXISTS statements build them again
        // with the current column lists.
        db.execSQL("DROP TABLE IF EXISTS migrations");
        db.execSQL("DROP TABLE IF EXISTS return_migrations");
        onCreate(db);
    }
}
