/*
 * Wraps each call of the shared Retrofit API in a suspend function that runs on Dispatchers.IO and
 * turns every outcome into a Result, so callers never see a raw Response or a thrown exception
 * from the call itself. A call counts as successful only when the HTTP status is 2xx and the
 * body's success flag is true. Otherwise the body's error text, or a fixed fallback message,
 * becomes a Result.Error. Radar and patrol reads, and some writes, also write through to the local
 * database's DAOs. That database is the offline source when the server fails. The class keeps no
 * state of its own beyond the api and db handles.
 */
package com.dorvalio.data.repository

import android.content.Context

import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.db.DorvalioDatabase
import com.dorvalio.data.db.entities.toEntity
import com.dorvalio.data.db.entities.toPatrol
import com.dorvalio.data.db.entities.toRadar
import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.AuthData
import com.dorvalio.data.model.Comment
import com.dorvalio.data.model.CreateCommentRequest
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.model.DeleteAccountRequest
import com.dorvalio.data.model.FleetMember
import com.dorvalio.data.model.FleetReport
import com.dorvalio.data.model.HeatPoint
import com.dorvalio.data.model.LeaderboardEntry
import com.dorvalio.data.model.LoginRequest
import com.dorvalio.data.model.OnlineStats
import com.dorvalio.data.model.ParkingCityDto
import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RegisterRequest
import com.dorvalio.data.model.SubscriptionRequestBody
import com.dorvalio.data.model.SyncStatsRequest
import com.dorvalio.data.model.UpdateProfileRequest
import com.dorvalio.data.model.UserInfo
import com.dorvalio.data.model.VoteTypeRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DorvalioRepository(private val context: Context) {

    /**
     * Read from RetrofitClient once, at construction; every method below goes through this same
     * api object.
     */
    private val api = RetrofitClient.api
    /**
     * Database handle obtained from the context at construction; only the radar and patrol methods
     * use it, through radarDao and patrolDao.
     */
    private val db = DorvalioDatabase.getInstance(context)

    // ── Radars ────────────────────────────────────────────────

    suspend fun getRadars(lat: Double, lng: Double, radius: Int = 50000): Result<List<Radar>> =
        withContext(Dispatchers.IO) {
            // A 2xx reply whose body has success true is taken as fresh data. A null data field
            // becomes an empty list, which is passed to upsertAll and returned as
            // Success(emptyList), so an empty server answer is returned instead of the cache. Any
            // other reply, and any exception such as lost connectivity, falls back to
            // getCachedRadars rather than reporting an error.
            try {
                val response = api.getRadars(lat, lng, radius)
                if (response.isSuccessful && response.body()?.success == true) {
                    val radars = response.body()!!.data ?: emptyList()
                    // Cache offline
                    db.radarDao().upsertAll(radars.map { it.toEntity() })
                    Result.Success(radars)
                } else {
                    // Example: an HTTP 500 gives isSuccessful false, so the caller receives the
                    // cached radars as a Success and never sees the server failure.
                    getCachedRadars()
                }
            } catch (e: Exception) {
                // Offline fallback
                getCachedRadars()
            }
        }

    /**
     * Reads every cached radar back through toRadar; only an empty cache yields an Error, so a
     * caller can't tell cached data from fresh data by the Result type.
     */
    private suspend fun getCachedRadars(): Result<List<Radar>> {
        val cached = db.radarDao().getAll().map { it.toRadar() }
        return if (cached.isNotEmpty()) Result.Success(cached)
        else Result.Error("Nema internet veze i nema keširanih podataka")
    }

    suspend fun createRadar(request: CreateRadarRequest): Result<Radar> = withContext(Dispatchers.IO) {
        // Like the other single-item calls, data!! expects the server to return the item whenever
        // success is true; a null data throws a NullPointerException, which the catch below turns
        // into a Result.Error.
        try {
            val response = api.createRadar(request)
            if (response.isSuccessful && response.body()?.success == true) {
                val radar = response.body()!!.data!!
                // The new radar is upserted so it appears in the offline cache at once, without
                // waiting for the next getRadars.
                db.radarDao().upsert(radar.toEntity())
                Result.Success(radar)
            } else {
                // For a non-2xx status Retrofit's body() is null, so only a 2xx reply with success
                // false can supply its own error text; every other failure gets the fixed fallback
                // message.
                Result.Error(response.body()?.error ?: "Greška pri dodavanju")
            }
        } catch (e: Exception) {
            // An exception whose message is null falls back to the fixed network message.
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun confirmRadar(id: String): Result<Radar> = withContext(Dispatchers.IO) {
        try {
            val response = api.confirmRadar(id)
            if (response.isSuccessful && response.body()?.success == true) {
                val radar = response.body()!!.data!!
                // Upserting the returned radar keeps the cached copy in step with the server's
                // state after the confirmation.
                db.radarDao().upsert(radar.toEntity())
                Result.Success(radar)
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun reportRadar(id: String): Result<Radar> = withContext(Dispatchers.IO) {
        try {
            // Unlike confirmRadar, the returned radar is not written to the cache, so the cached
            // copy keeps its earlier state until the next successful getRadars.
            val response = api.reportRadar(id)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun voteType(radarId: String, suggestedType: String): Result<Radar> = withContext(Dispatchers.IO) {
        try {
            // suggestedType is sent unchanged inside a VoteTypeRequest; the server's updated radar
            // is returned but not cached.
            val response = api.voteType(radarId, VoteTypeRequest(suggestedType))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška pri glasanju")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    // ── Patrols ───────────────────────────────────────────────

    suspend fun getPatrols(lat: Double, lng: Double, radius: Int = 50000): Result<List<Patrol>> =
        withContext(Dispatchers.IO) {
            // Unlike getRadars, every fallback here is a Success. No branch produces a
            // Result.Error, and a failed fetch with an empty cache yields Success(emptyList).
            try {
                val response = api.getPatrols(lat, lng, radius)
                if (response.isSuccessful && response.body()?.success == true) {
                    val patrols = response.body()!!.data ?: emptyList()
                    // Same write-through as for radars: the fetched patrols are upserted before
                    // being returned.
                    db.patrolDao().upsertAll(patrols.map { it.toEntity() })
                    Result.Success(patrols)
                } else {
                    // Example: the server answers 503 while the cache holds two patrols. The
                    // caller gets Success with those two, which looks the same as a live result.
                    Result.Success(db.patrolDao().getAll().map { it.toPatrol() })
                }
            } catch (e: Exception) {
                Result.Success(db.patrolDao().getAll().map { it.toPatrol() })
            }
        }

    suspend fun getRecentExpiredPatrols(lat: Double, lng: Double): Result<List<Patrol>> =
        withContext(Dispatchers.IO) {
            try {
                // Expired patrols are neither cached nor read from the cache. Any failure, HTTP or
                // exception, becomes Success(emptyList), so callers only see an empty or a fresh
                // list.
                val response = api.getRecentExpiredPatrols(lat, lng)
                if (response.isSuccessful && response.body()?.success == true) {
                    Result.Success(response.body()!!.data ?: emptyList())
                } else {
                    Result.Success(emptyList())
                }
            } catch (e: Exception) {
                Result.Success(emptyList())
            }
        }

    suspend fun createPatrol(request: CreatePatrolRequest): Result<Patrol> = withContext(Dispatchers.IO) {
        try {
            val response = api.createPatrol(request)
            if (response.isSuccessful && response.body()?.success == true) {
                val patrol = response.body()!!.data!!
                // The created patrol is upserted so getPatrols' offline fallback already includes
                // it.
                db.patrolDao().upsert(patrol.toEntity())
                Result.Success(patrol)
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun confirmPatrol(id: String): Result<Patrol> = withContext(Dispatchers.IO) {
        try {
            // The confirmed patrol from the server is returned without being written to the cache,
            // unlike createPatrol.
            val response = api.confirmPatrol(id)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    // ── Heatmap ───────────────────────────────────────────────

    suspend fun getHeatmap(
        swLat: Double, swLng: Double, neLat: Double, neLng: Double, timeFilter: String? = null
    ): Result<List<HeatPoint>> = withContext(Dispatchers.IO) {
        try {
            // The four corner coordinates and the optional timeFilter go to the API unchanged; a
            // null timeFilter is passed on as null.
            val response = api.getHeatmap(swLat, swLng, neLat, neLng, timeFilter)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data ?: emptyList())
            } else {
                // Every server-side failure collapses to one fixed message here; the body's own
                // error text is not used.
                Result.Error("Greška heatmape")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    // ── Comments ──────────────────────────────────────────────

    suspend fun getComments(radarId: String): Result<List<Comment>> = withContext(Dispatchers.IO) {
        try {
            // Comments are fetched per radar id on each call and never cached, so without a
            // connection this returns the exception's message as an Error.
            val response = api.getComments(radarId)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data ?: emptyList())
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun addComment(radarId: String, text: String): Result<Comment> = withContext(Dispatchers.IO) {
        try {
            // The text is wrapped in CreateCommentRequest unmodified; no length or blank check is
            // done here.
            val response = api.addComment(radarId, CreateCommentRequest(text))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška pri dodavanju komentara")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    // ── Leaderboard & Profile ─────────────────────────────────

    suspend fun getLeaderboard(): Result<List<LeaderboardEntry>> = withContext(Dispatchers.IO) {
        try {
            // The leaderboard is never cached; a null data field becomes an empty Success list.
            val response = api.getLeaderboard()
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data ?: emptyList())
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    /**
     * Returns the server's stats for the signed-in user, in the shape of a leaderboard row.
     */
    suspend fun getMyStats(): Result<LeaderboardEntry> = withContext(Dispatchers.IO) {
        try {
            val response = api.getMyStats()
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun syncStats(request: SyncStatsRequest): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Only the success flag matters; any data in the body is discarded and Unit is
            // returned.
            val response = api.syncStats(request)
            if (response.isSuccessful && response.body()?.success == true) Result.Success(Unit)
            else Result.Error(response.body()?.error ?: "Greška sinhronizacije")
        } catch (e: Exception) { Result.Error(e.message ?: "Greška mreže") }
    }

    // ── Auth ──────────────────────────────────────────────────

    /**
     * login is the username or the phone number. The caller stores the returned token and user.
     */
    suspend fun login(login: String, password: String): Result<AuthData> = withContext(Dispatchers.IO) {
        try {
            // The repository keeps no copy of the returned AuthData. A non-2xx reply such as a 401
            // has a null body(), so the generic bad-credentials message is used.
            val response = api.login(LoginRequest(login, password))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Pogrešni podaci za prijavu")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun register(username: String, phone: String, password: String): Result<AuthData> = withContext(Dispatchers.IO) {
        try {
            // Registration returns AuthData as login does, and it is handed back unsaved in the
            // same way.
            val response = api.register(RegisterRequest(username, phone, password))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška pri registraciji")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun refreshProfile(): Result<UserInfo> = withContext(Dispatchers.IO) {
        try {
            // Reads the current user from api.me; the result is returned and not cached.
            val response = api.me()
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun updateProfile(request: UpdateProfileRequest): Result<UserInfo> = withContext(Dispatchers.IO) {
        try {
            // Returns the user as the server holds it after the update, which may differ from the
            // request fields, so callers can replace their local copy with it.
            val response = api.updateProfile(request)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error(response.body()?.error ?: "Greška ažuriranja")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun deleteAccount(password: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The password travels in the request body. On success no local data, such as the
            // radar or patrol cache, is cleared here.
            val response = api.deleteAccount(DeleteAccountRequest(password))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(Unit)
            } else {
                Result.Error(response.body()?.error ?: "Greška brisanja")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun getOnlineUsers(): Result<OnlineStats> = withContext(Dispatchers.IO) {
        try {
            val response = api.getOnlineUsers()
            // Like getHeatmap, a failed reply ignores the body's error text and reports a fixed
            // message.
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data!!)
            } else {
                Result.Error("Greška")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    // ── Business / Fleet ──────────────────────────────────────

    suspend fun getFleet(): Result<List<FleetMember>> = withContext(Dispatchers.IO) {
        try {
            // Fleet members are fetched fresh on each call, with no cache; null data gives an
            // empty list.
            val response = api.getFleet()
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data ?: emptyList())
            } else {
                Result.Error(response.body()?.error ?: "Greška učitavanja")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    suspend fun getFleetReports(): Result<List<FleetReport>> = withContext(Dispatchers.IO) {
        try {
            // Same handling as getFleet, applied to fleet reports.
            val response = api.getFleetReports()
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data ?: emptyList())
            } else {
                Result.Error(response.body()?.error ?: "Greška učitavanja")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }

    /**
     * Only asks for a plan; the server grants it, and the app reads it back through
     * SubscriptionRepository.refresh.
     */
    suspend fun submitSubscriptionRequest(plan: String, message: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // plan and message are sent unchecked inside SubscriptionRequestBody; a success result
            // carries no data.
            val response = api.submitSubscriptionRequest(SubscriptionRequestBody(plan, message))
            if (response.isSuccessful && response.body()?.success == true) Result.Success(Unit)
            else Result.Error(response.body()?.error ?: "Greška slanja zahtjeva")
        } catch (e: Exception) { Result.Error(e.message ?: "Greška mreže") }
    }

    // ── Admin ─────────────────────────────────────────────────

    suspend fun adminUpdateRadar(id: String, request: AdminUpdateRadarRequest): Result<Radar> =
        withContext(Dispatchers.IO) {
            try {
                // The edited radar is returned but not upserted into the cache, so offline reads
                // show the earlier version until the next successful getRadars.
                val response = api.adminUpdateRadar(id, request)
                if (response.isSuccessful && response.body()?.success == true) {
                    Result.Success(response.body()!!.data!!)
                } else {
                    Result.Error(response.body()?.error ?: "Greška ažuriranja")
                }
            } catch (e: Exception) {
                Result.Error(e.message ?: "Greška mreže")
            }
        }

    suspend fun adminDeleteRadar(id: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // A successful delete does not remove the radar from the local cache, so it can still
            // appear through getRadars' offline fallback.
            val response = api.adminDeleteRadar(id)
            if (response.isSuccessful && response.body()?.success == true) Result.Success(Unit)
            else Result.Error(response.body()?.error ?: "Greška brisanja")
        } catch (e: Exception) { Result.Error(e.message ?: "Greška mreže") }
    }

    suspend fun adminDeletePatrol(id: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Likewise, the deleted patrol stays in the local cache and can appear through
            // getPatrols' fallback when the server can't be reached.
            val response = api.adminDeletePatrol(id)
            if (response.isSuccessful && response.body()?.success == true) Result.Success(Unit)
            else Result.Error(response.body()?.error ?: "Greška brisanja")
        } catch (e: Exception) { Result.Error(e.message ?: "Greška mreže") }
    }

    // ── Parking cities ────────────────────────────────────────

    suspend fun getParkingCities(): Result<List<ParkingCityDto>> = withContext(Dispatchers.IO) {
        try {
            // Parking cities come back as DTOs straight from the API, with no cache and null data
            // mapped to an empty list.
            val response = api.getParkingCities()
            if (response.isSuccessful && response.body()?.success == true) {
                Result.Success(response.body()!!.data ?: emptyList())
            } else {
                Result.Error(response.body()?.error ?: "Greška učitavanja")
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "Greška mreže")
        }
    }
}
