/*
 * Declares the Retrofit endpoints of the channel backend, each returning a Call that is run
 * synchronously or enqueued, most of them wrapped in ApiResponse. GET methods pass their arguments
 * as query parameters, and POST methods send a body serialized by the configured converter.
 * Overloads of one path differ only in which parameters they send. Nullable query and header
 * arguments are omitted by Retrofit when null.
 */
package ru.pelraro.channel.datalayer

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import ru.pelraro.channel.objects.ApiResponse
import ru.pelraro.channel.objects.BooleanRateRequest
import ru.pelraro.channel.objects.ClientData
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.ItemListResult
import ru.pelraro.channel.objects.RatingRequest
import ru.pelraro.channel.objects.ResetRatingRequest
import ru.pelraro.channel.objects.authorization.HotFlag
import ru.pelraro.channel.objects.filter.PseudoCategory
import ru.pelraro.channel.objects.search.SearchResult
import ru.pelraro.channel.objects.search.SuggestResult
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.CollectResult
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.objects.video.SeriesSelections

interface IChannelApi {

    /**
     * limit and offset page through the list. This page-size and offset pair recurs below.
     */
    @GET("/api/v2/video/discommends")
    fun discommends(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<ApiResponse<ItemListResult>>

    @GET("/api/v2/video/favorites")
    fun favorites(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<ApiResponse<ItemListResult>>

    @GET("/api/v2/video/search")
    fun search(@Query("limit") limit: Int, @Query("offset") offset: Int, @Query("q") q: String): Call<ApiResponse<SearchResult>>

    @GET("/api/v2/video/suggest")
    fun suggest(@Query("limit") limit: Int): Call<ApiResponse<SuggestResult>>

    /**
     * Same path as the overload above, with a q filter added.
     */
    @GET("/api/v2/video/suggest")
    fun suggest(@Query("limit") limit: Int, @Query("q") q: String): Call<ApiResponse<SuggestResult>>

    @GET("/api/v2/video/list")
    fun videoList(@Query("ids") ids: String): Call<ApiResponse<List<PlaylistItem>>>

    /**
     * The fixed detailed flag in the path is combined with the ids query, so this method and
     * seasonInfo differ only in that flag.
     */
    @GET("/api/v2/video/series/list?detailed=false")
    fun seasonInfoList(@Query("ids") ids: String): Call<ApiResponse<List<SeasonInfo>>>

    @GET("/api/v2/video/series/list?detailed=true")
    fun seasonInfo(@Query("ids") ids: String): Call<ApiResponse<List<SeasonInfo>>>

    @POST("/api/v2/video/rate")
    fun rate(@Body body: RatingRequest): Call<ApiResponse<Void>>

    @POST("/api/v2/video/rate/cancel")
    fun resetRate(@Body body: ResetRatingRequest): Call<ApiResponse<Void>>

    @POST("/api/v2/favorites/add")
    fun favoriteAdd(@Body body: BooleanRateRequest): Call<ApiResponse<Void>>

    @POST("/api/v2/favorites/delete")
    fun favoriteDelete(@Body body: BooleanRateRequest): Call<ApiResponse<Void>>

    @POST("/api/v2/discommends/add")
    fun discommendAdd(@Body body: BooleanRateRequest): Call<ApiResponse<Void>>

    @POST("/api/v2/discommends/delete")
    fun discommendDelete(@Body body: BooleanRateRequest): Call<ApiResponse<Void>>

    @GET("/api/v2/editorchoice")
    fun editorchoice(@Query("type_names") types: String?, @Query("rs_cold_logic_enabled") rsColdLogicEnabled: Boolean): Call<ApiResponse<Selections>>

    @GET("/api/v2/series/editorchoice?detailed=true")
    fun seriesEditorChoice(@Query("type_names") types: String?): Call<ApiResponse<SeriesSelections>>

    @GET("/api/v2/series/editorchoice?detailed=true")
    fun seriesEditorChoice(@Query("type_names") types: String?, @Query("limit") limit: Int): Call<ApiResponse<SeriesSelections>>

    /**
     * Channels are fetched by page, by ids or by the cold-logic flag. A null streamId drops the
     * X-Pulsar-Stream-ID header.
     */
    @GET("/api/v1/channels")
    fun channels(@Query("limit") limit: Int, @Query("offset") offset: Int, @Header("X-Pulsar-Stream-ID") streamId: String?): Call<ApiResponse<List<Channel>>>

    @GET("/api/v1/channels")
    fun channels(@Query("ids") ids: String, @Header("X-Pulsar-Stream-ID") streamId: String?): Call<ApiResponse<List<Channel>>>

    @GET("/api/v1/channels")
    fun channels(@Query("rs_cold_logic_enabled") rsColdLogicEnabled: Boolean, @Header("X-Pulsar-Stream-ID") streamId: String?): Call<ApiResponse<List<Channel>>>

    @GET("/api/v1/filter/category/list")
    fun filterCategoryList(): Call<ApiResponse<List<PseudoCategory>>>

    @GET("/api/v2/video/next")
    fun videoPlaylist(
        @Query("limit") limit: Int,
        @Query("category") categoryId: String = "",
        @Query("resume") resume: Boolean = false,
        @Query("ids") ids: String = "",
        @Query("from_start") fromStart: Boolean = false,
        @Query("tags") tags: String = "",
        @Query("rs_cold_logic_enabled") rsColdLogicEnabled: Boolean = false,
        @Header("X-Pulsar-Stream-ID") streamId: String? = null
    ): Call<ApiResponse<List<PlaylistItem>>>

    @GET("/api/v1/video/lastseen")
    fun lastSeen(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<ApiResponse<List<PlaylistItem>>>

    @POST("/api/v2/collect")
    fun collectSync(@Body clientData: ClientData): Call<ApiResponse<CollectResult>>

    @GET("/auth/check")
    fun authCheck(): Call<Void>

    /**
     * Paths without a leading slash resolve against the base URL's path, unlike the absolute paths
     * above.
     */
    @GET("api/v1/whois")
    fun whois(): Call<ApiResponse<HotFlag>>

    @GET("api/v2/tv_channels/get")
    fun tvChannels(): Call<ApiResponse<List<EfirChannel>>>

    @GET("api/v2/tv_channels/events/get")
    fun tvChannelProgram(@Query("channels") channels: String, @Query("start_ts") startTs: Long,
                         @Query("stop_ts") stopTs: Long): Call<ApiResponse<List<EfirChannel.Program>>>
}
