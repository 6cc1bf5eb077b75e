/*
 * Room database whose only data access is the last-study record DAO.
 */
package com.ralmeren.module.db;

import androidx.room.RoomDatabase;

import com.ralmeren.module.db.dao.LastStudyDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract LastStudyDao lastStudyDao();
}
