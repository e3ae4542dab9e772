package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the agent's database files at a given version. By itself it creates and upgrades
 * no tables: {@link app.database.SqlDatabaseHelper} overrides onCreate and onUpgrade to run the
 * schema scripts, while a plain instance only opens an existing file (e.g. to check it).
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
