package com.bravano.vvportal.ar.datasrouce;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import entity.ScanHistory;

/** The scan history: the photos and videos taken on the scan screen. */
@Database(entities = {ScanHistory.class}, version = 1, exportSchema = false)
public abstract class ARDatabase extends RoomDatabase {

    private static ARDatabase instance;

    public static synchronized ARDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), ARDatabase.class, "ar_scan.db")
                    .build();
        }
        return instance;
    }

    /** Closes the open database; the next getInstance opens it again. */
    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public abstract ScanHistoryDao scanHistoryDao();
}
