/*
 * Room data-access interface for the adorn and adorn_group tables: writes take an entity or a list
 * of entities, and every list read is sorted by position ascending. Reads split adorns by the sign
 * of group_id, with positive groups for the main list and negative groups for downloaded items.
 * The methods are not suspend functions, so callers such as the download helper call them from
 * Dispatchers.IO.
 */
package com.fenvaro.camera.fa.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AdornDao {
    /**
     * REPLACE makes this an upsert: a row with the same primary key is replaced, which is how the
     * download helper saves a new requestUUID.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAdorns(vararg adorn: Adorn)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAdornGroups(adornGroups: List<AdornGroup>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceAdorns(adorns: List<Adorn>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAdorns(adorns: List<Adorn>)

    @Delete
    fun deleteAdorns(adorns: List<Adorn>)

    @Delete
    fun deleteAdornGroups(adornGroups: List<AdornGroup>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAdornGroups(adornGroups: List<AdornGroup>)

    @Query("select * from adorn where group_id = :groupId order by position asc")
    fun getAdornsByGroup(groupId: Long): List<Adorn>

    /**
     * Rows with group_id of zero or below are excluded; getDownloadedAdorns reads the negative
     * side.
     */
    @Query("select * from adorn where group_id >0 order by position asc")
    fun getAdorns(): List<Adorn>

    /**
     * Same positive-group filter, keeping only rows whose is_downloaded column equals 1.
     */
    @Query("select * from adorn where group_id >0 and is_downloaded =1  order by position asc")
    fun getLocalAdorns(): List<Adorn>

    /**
     * Rows whose dir_name is null are left out even when they are marked as downloaded.
     */
    @Query("select * from adorn where group_id <0 and is_downloaded =1 and dir_name not null order by position asc")
    fun getDownloadedAdorns(): List<Adorn>

    @Query("select group_name from adorn_group where id = :groupId")
    fun getGroupName(groupId: Long): String

    /**
     * Unlike the two queries below, this one also returns groups with negative ids.
     */
    @Query("select * from adorn_group order by position asc")
    fun getAdornGroups(): List<AdornGroup>

    @Query("select * from adorn_group where id >=0 order by position asc")
    fun getVisibleAdornGroups(): List<AdornGroup>

    @Query("select * from adorn_group where id >=0 order by position asc")
    fun getAllAdornGroups(): List<AdornGroup>

    @Query("select * from adorn where id = :id")
    fun getAdornById(id: Long): Adorn
}
