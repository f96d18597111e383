package com.dorvalio.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorvalio.data.db.entities.TripSessionEntity

@Dao
interface TripSessionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: TripSessionEntity)

    /** Recent sessions, newest first. */
    @Query("SELECT * FROM trip_sessions ORDER BY start_timestamp DESC")
    suspend fun getRecent(): List<TripSessionEntity>

    /** Prune sessions older than [cutoff] epoch millis. */
    @Query("DELETE FROM trip_sessions WHERE start_timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long)

    /** Close any sessions still open that started before [cutoff]. */
    @Query("""
        UPDATE trip_sessions
        SET end_timestamp = :endTime, duration_sec = 0
        WHERE end_timestamp IS NULL AND start_timestamp < :cutoff
    """)
    /**
     * Orphans get duration 0 but a non-null end_timestamp, so they then count in totalTrips and
     * their distance and alerts join the totals.
     */
    suspend fun closeOrphanedSessions(endTime: Long, cutoff: Long)

    /** Total completed trips recorded on this device. */
    @Query("SELECT COUNT(*) FROM trip_sessions WHERE end_timestamp IS NOT NULL")
    suspend fun totalTrips(): Int

    /** Cumulative metres driven across all completed local sessions. */
    @Query("SELECT COALESCE(SUM(distance_m), 0) FROM trip_sessions WHERE end_timestamp IS NOT NULL")
    suspend fun totalDistanceMeters(): Double

    /** Cumulative alerts issued across all completed local sessions. */
    @Query("""
        SELECT COALESCE(
            SUM(speed_cam_count + section_count + mobile_patrol_count + fixed_corner_count),
            0
        ) FROM trip_sessions WHERE end_timestamp IS NOT NULL
    """)
    /**
     * SUM over no rows yields NULL; COALESCE turns it into 0 so the Int result is never null.
     */
    suspend fun totalWarnings(): Int
}
