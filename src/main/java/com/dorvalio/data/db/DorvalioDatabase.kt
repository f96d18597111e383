/*
 * Declares the Room database for the radar, patrol and trip session tables and hands out one
 * shared instance per process; callers reach each table only through its DAO accessor.
 */
package com.dorvalio.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorvalio.data.db.entities.PatrolEntity
import com.dorvalio.data.db.entities.RadarEntity
import com.dorvalio.data.db.entities.TripSessionEntity

@Database(
    entities = [RadarEntity::class, PatrolEntity::class, TripSessionEntity::class],
    version  = 5,
    exportSchema = false,
)
abstract class DorvalioDatabase : RoomDatabase() {
    abstract fun radarDao(): RadarDao
    abstract fun patrolDao(): PatrolDao
    abstract fun tripSessionDao(): TripSessionDao

    companion object {
        @Volatile private var INSTANCE: DorvalioDatabase? = null

        fun getInstance(context: Context): DorvalioDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases. A version change without a migration wipes all cached
                // rows.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    DorvalioDatabase::class.java,
                    "dorvalio.db",
                )
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
            }
    }
}
