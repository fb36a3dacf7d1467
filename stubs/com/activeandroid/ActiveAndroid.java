// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: opens the
// SQLite database a Configuration names (android.database.sqlite), creates a table for each of its
// model classes, and runs transactions on it.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sOpenHelper;

    private ActiveAndroid() {
    }

    /** Opens (creating or upgrading) the database of the configuration; later calls are ignored. */
    public static synchronized void initialize(final Configuration configuration) {
        if (sOpenHelper != null) {
            return;
        }
        sOpenHelper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, configuration);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables of model classes added since the old version are created; existing
                // tables are kept as they are.
                createTables(db, configuration);
            }
        };
    }

    private static void createTables(SQLiteDatabase db, Configuration configuration) {
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            db.execSQL(TableInfo.of(type).getCreateSql());
        }
    }

    /** The open database; initialize must have run first. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sOpenHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return sOpenHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }
}
