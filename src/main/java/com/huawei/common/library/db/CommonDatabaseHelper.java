package com.huawei.common.library.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one CommonDatabase of the process. Its file name differs from AppDatabase's
 * "edx-db", because the two databases have different schemas.
 */
public class CommonDatabaseHelper {
    private static final String DB_NAME = "common-db";

    private static volatile CommonDatabase db;

    public static CommonDatabase getInstance(Context context) {
        if (db == null) {
            synchronized (CommonDatabaseHelper.class) {
                if (db == null) {
                    // Uses the application context so the database does not hold on to an
                    // Activity. A schema version change without a migration drops and recreates
                    // the tables, losing stored records.
                    db = Room.databaseBuilder(context.getApplicationContext(), CommonDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return db;
    }
}
