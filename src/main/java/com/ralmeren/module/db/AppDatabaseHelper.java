/*
 * Lazily opens one process-wide Room database named edx-db, using double-checked locking on a
 * volatile field so concurrent callers share it.
 */
package com.ralmeren.module.db;

import android.content.Context;

import androidx.room.Room;

public class AppDatabaseHelper {
    private static volatile AppDatabase db;

    public static AppDatabase getInstance(Context context) {
        if (db == null) {
            synchronized (AppDatabaseHelper.class) {
                if (db == null) {
                    // A schema version change with no migration drops and recreates the tables,
                    // losing the stored history.
                    db = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "edx-db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return db;
    }

}
