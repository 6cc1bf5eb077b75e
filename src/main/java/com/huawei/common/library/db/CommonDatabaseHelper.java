package com.huawei.common.library.db;

import android.content.Context;

import androidx.room.Room;

/**
 * The one CommonDatabase of the app, opened on first use.
 */
public class CommonDatabaseHelper {
    private static final String DB_NAME = "common-db";
    private static volatile CommonDatabase db;

    private CommonDatabaseHelper() {
    }

    public static CommonDatabase getInstance(Context context) {
        if (db == null) {
            synchronized (CommonDatabaseHelper.class) {
                if (db == null) {
                    // The records are small and read where they are needed, so queries may run on
                    // the calling thread. A schema change without a migration recreates the tables.
                    db = Room.databaseBuilder(context.getApplicationContext(), CommonDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return db;
    }
}
