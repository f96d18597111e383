/*
 * Gives Room access to the patrols table: a live stream ordered newest first, a one-shot read,
 * replace-on-conflict writes and removal by id.
 */
package com.dorvalio.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorvalio.data.db.entities.PatrolEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PatrolDao {

    // ── Read ──────────────────────────────────────────────────────────────────

    @Query("SELECT * FROM patrols ORDER BY created_at DESC")
    fun observeAll(): Flow<List<PatrolEntity>>

    /**
     * Has no ORDER BY, so row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM patrols")
    suspend fun getAll(): List<PatrolEntity>

    // ── Write ─────────────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(patrols: List<PatrolEntity>)

    /**
     * Replace deletes any row with the same id and inserts the new one, so every column, cached_at
     * included, takes the new entity's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(patrol: PatrolEntity)

    // ── Delete ────────────────────────────────────────────────────────────────

    @Query("DELETE FROM patrols WHERE id = :id")
    suspend fun deleteById(id: String)
}
