/*
 * Declares the app's HTTP endpoints as a Retrofit interface, grouped by patrols, radars, comments,
 * parking, stats, auth, fleet, ads, heatmap and subscriptions. Retrofit turns each suspend method
 * into a request against the base URL that RetrofitClient sets. RetrofitClient also attaches the
 * device and bearer-token headers, so no method here takes auth arguments. Every method returns a
 * Response wrapping ApiResponse, so a non-2xx status comes back as a value, not an exception, and
 * callers must check it before reading the body.
 */
package com.dorvalio.data.api

import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.AdsConfig
import com.dorvalio.data.model.ApiResponse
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
import com.dorvalio.data.model.SubscriptionResponse
import com.dorvalio.data.model.SyncStatsRequest
import com.dorvalio.data.model.UpdateProfileRequest
import com.dorvalio.data.model.UserInfo
import com.dorvalio.data.model.VoteTypeRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DorvalioApi {

    // ── Patrols ────────────────────────────────────────────────────────────────
    @GET("api/patrols")
    suspend fun getPatrols(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radius: Int = 50_000
    ): Response<ApiResponse<List<Patrol>>>

    /**
     * Sends only the centre point and no radius parameter, unlike getPatrols and getRadars.
     */
    @GET("api/patrols/recent-expired")
    suspend fun getRecentExpiredPatrols(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Response<ApiResponse<List<Patrol>>>

    @POST("api/patrols")
    suspend fun createPatrol(@Body request: CreatePatrolRequest): Response<ApiResponse<Patrol>>

    /**
     * The id goes into the URL path; confirm and report differ only in the last path segment, and
     * both return a Patrol.
     */
    @POST("api/patrols/{id}/confirm")
    suspend fun confirmPatrol(@Path("id") id: String): Response<ApiResponse<Patrol>>

    @POST("api/patrols/{id}/report")
    suspend fun reportPatrol(@Path("id") id: String): Response<ApiResponse<Patrol>>

    // ── Radars ─────────────────────────────────────────────────────────────────
    @GET("api/radars")
    suspend fun getRadars(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radius: Int = 50_000
    ): Response<ApiResponse<List<Radar>>>

    /**
     * The request body is serialized to JSON by the Gson converter installed in RetrofitClient.
     */
    @POST("api/radars")
    suspend fun createRadar(@Body request: CreateRadarRequest): Response<ApiResponse<Radar>>

    @POST("api/radars/{id}/confirm")
    suspend fun confirmRadar(@Path("id") id: String): Response<ApiResponse<Radar>>

    @POST("api/radars/{id}/report")
    suspend fun reportRadar(@Path("id") id: String): Response<ApiResponse<Radar>>

    /**
     * Unlike confirm and report, this sends a VoteTypeRequest body alongside the radar id in the
     * path.
     */
    @POST("api/radars/{id}/vote-type")
    suspend fun voteType(
        @Path("id") id: String,
        @Body request: VoteTypeRequest
    ): Response<ApiResponse<Radar>>

    @HTTP(method = "DELETE", path = "api/auth/account", hasBody = true)
    suspend fun deleteAccount(@Body request: DeleteAccountRequest): Response<ApiResponse<Unit>>

    /**
     * Same radar resource as adminDeleteRadar but on the plain radars path; the admin variants
     * live under api/admin/.
     */
    @DELETE("api/radars/{id}")
    suspend fun deleteRadar(@Path("id") id: String): Response<ApiResponse<Unit>>

    @DELETE("api/admin/radars/{id}")
    suspend fun adminDeleteRadar(@Path("id") id: String): Response<ApiResponse<Unit>>

    @DELETE("api/admin/patrols/{id}")
    suspend fun adminDeletePatrol(@Path("id") id: String): Response<ApiResponse<Unit>>

    /**
     * PATCH sends AdminUpdateRadarRequest for the radar named in the path and returns a Radar.
     */
    @PATCH("api/admin/radars/{id}")
    suspend fun adminUpdateRadar(
        @Path("id") id: String,
        @Body body: AdminUpdateRadarRequest
    ): Response<ApiResponse<Radar>>

    // ── Comments ───────────────────────────────────────────────────────────────
    @GET("api/radars/{radarId}/comments")
    suspend fun getComments(@Path("radarId") radarId: String): Response<ApiResponse<List<Comment>>>

    /**
     * Posts a CreateCommentRequest to the radar in the path and returns a single Comment, while
     * getComments returns the whole list.
     */
    @POST("api/radars/{radarId}/comments")
    suspend fun addComment(
        @Path("radarId") radarId: String,
        @Body request: CreateCommentRequest
    ): Response<ApiResponse<Comment>>

    // ── Parking ────────────────────────────────────────────────────────────────
    @GET("api/parking")
    suspend fun getParkingCities(): Response<ApiResponse<List<ParkingCityDto>>>

    // ── Stats / Leaderboard ────────────────────────────────────────────────────
    @GET("api/leaderboard")
    suspend fun getLeaderboard(): Response<ApiResponse<List<LeaderboardEntry>>>

    /**
     * Reuses LeaderboardEntry as the shape of the caller's own stats; the request carries no user
     * argument, so the user is known only through the headers RetrofitClient adds.
     */
    @GET("api/stats/me")
    suspend fun getMyStats(): Response<ApiResponse<LeaderboardEntry>>

    @POST("api/stats/sync")
    suspend fun syncStats(@Body request: SyncStatsRequest): Response<ApiResponse<Unit>>

    // ── Auth ───────────────────────────────────────────────────────────────────
    @POST("api/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse<AuthData>>

    /**
     * Neither register nor login stores anything; RetrofitClient reads the bearer token from
     * AppPreferences, so it appears on later requests only once something saves it there.
     */
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<AuthData>>

    @PATCH("api/auth/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<ApiResponse<UserInfo>>

    @GET("api/auth/me")
    suspend fun me(): Response<ApiResponse<UserInfo>>

    // ── Business / Fleet ──────────────────────────────────────────────────────
    @GET("api/business/fleet")
    suspend fun getFleet(): Response<ApiResponse<List<FleetMember>>>

    @GET("api/business/reports")
    suspend fun getFleetReports(): Response<ApiResponse<List<FleetReport>>>

    // ── Ads config ─────────────────────────────────────────────────────────────
    @GET("api/ads/config")
    suspend fun getAdsConfig(): Response<ApiResponse<AdsConfig>>

    /**
     * The area is sent as the south-west and north-east corners of a box; Retrofit omits a null
     * query parameter, so timeFilter is left out when not given.
     */
    @GET("api/heatmap")
    suspend fun getHeatmap(
        @Query("swLat") swLat: Double,
        @Query("swLng") swLng: Double,
        @Query("neLat") neLat: Double,
        @Query("neLng") neLng: Double,
        @Query("timeFilter") timeFilter: String? = null
    ): Response<ApiResponse<List<HeatPoint>>>

    @GET("api/admin/online")
    suspend fun getOnlineUsers(): Response<ApiResponse<OnlineStats>>

    /**
     * Returns ApiResponse of Unit, so only the status and the wrapper fields tell the caller
     * whether the request was accepted.
     */
    @POST("api/subscription-requests")
    suspend fun submitSubscriptionRequest(@Body body: SubscriptionRequestBody): Response<ApiResponse<Unit>>

    @GET("api/auth/subscription")
    suspend fun getSubscription(): Response<ApiResponse<SubscriptionResponse>>
}
