/*
 * Room DAO for the scan history. An insert whose key already exists replaces the stored row.
 */
package com.bravano.vvportal.ar.datasrouce;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import entity.ScanHistory;

@Dao
public interface ScanHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ScanHistory scanHistory);
}
