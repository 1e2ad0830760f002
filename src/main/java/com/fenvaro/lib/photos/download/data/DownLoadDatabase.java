/*
 * Abstract Room database whose only accessor returns the CutoutRepository data-access object.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.room.RoomDatabase;

import repository.CutoutRepository;

public abstract class DownLoadDatabase extends RoomDatabase {
    public abstract CutoutRepository getDownloadDao();
}
