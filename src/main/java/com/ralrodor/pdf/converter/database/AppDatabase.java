/*
 * Gives the process a single Room database with its ImageDao. getInstance builds it lazily on
 * first call, from the application context so that no Activity is held by the static field.
 */
package com.ralrodor.pdf.converter.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.ImageDao;

public abstract class AppDatabase extends RoomDatabase {

    abstract public ImageDao imageDao();

    private static AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if(instance == null) {
            synchronized (AppDatabase.class) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one database.
                if (instance == null) {
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(), AppDatabase.class, "ImagesToPdfDB.db").build();
                }
            }
        }


        return instance;
    }

}
