/*
 * Gives Room access to the radars cache: a live stream ordered by cache time, bounding-box and
 * full reads, replace-on-conflict writes, and deletion by id or by age.
 */
package com.dorvalio.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorvalio.data.db.entities.RadarEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RadarDao {

    // ── Read ──────────────────────────────────────────────────────────────────

    @Query("SELECT * FROM radars ORDER BY cached_at DESC")
    fun observeAll(): Flow<List<RadarEntity>>

    /**
     * BETWEEN is inclusive and needs swLat <= neLat and swLng <= neLng, so a box crossing the
     * antimeridian (swLng 170, neLng -170) returns nothing.
     */
    @Query("SELECT * FROM radars WHERE latitude BETWEEN :swLat AND :neLat AND longitude BETWEEN :swLng AND :neLng")
    suspend fun getInBounds(swLat: Double, neLat: Double, swLng: Double, neLng: Double): List<RadarEntity>

    @Query("SELECT * FROM radars")
    suspend fun getAll(): List<RadarEntity>

    // ── Write ─────────────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(radars: List<RadarEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(radar: RadarEntity)

    // ── Delete ────────────────────────────────────────────────────────────────

    @Query("DELETE FROM radars WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * cutoff is in epoch millis, like cached_at; for example, now minus 86,400,000 drops rows
     * cached more than a day ago.
     */
    @Query("DELETE FROM radars WHERE cached_at < :cutoff")
    suspend fun deleteExpiredCache(cutoff: Long)
}
