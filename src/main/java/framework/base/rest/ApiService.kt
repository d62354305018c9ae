/*
 * Declares the app's HTTP endpoints as a Retrofit interface whose calls return RxJava 2
 * Observables, plus companion factories that each build a new Retrofit instance. Relative paths
 * resolve against the base URL given to a factory, while an @Url parameter carries a full URL that
 * replaces it. The factories differ in converters: create and createApiService add Moshi with the
 * null-to-empty string adapter, the RSS and image ones only scalars and RSS, and remoteContent
 * only plain Moshi. A method works only through a factory whose converters handle its body and
 * result types.
 */
package framework.base.rest

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

import framework.base.rest.rssconverter.RssConverterFactory
import framework.base.rest.rssconverter.RssFeed
import framework.base.vbl.VblModel

import io.reactivex.Observable

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    //=======================================VOLLEY BELGE TV API =========================================//

    @Headers("Content-type: application/json", "Accept: application/json")
    @POST fun loginUserBelgianVolleyTV(@Url url:String,@Header("Authorization") header: String, @Body body: String): Observable<Model.User>

    //=======================================LOGIN USER===========================================//
    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/userauth/") fun loginUser(@Header("Authorization") header: String, @Body body: String): Observable<Model.User>
    //=======================================SEND TOKEN===========================================//
    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/token/") fun sendFirebaseToken(@Header("Authorization") header: String, @Body body: String): Observable<Any>

    //=======================================REGISTER APP ========================================//
    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("client/register/") fun register(@Body body: String): Observable<Model.RegisterApp>

    //    =======================================HELLO TO CLIENT====================================//
    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/hello/") fun hello(@Header("Authorization") header: String, @Body body: String): Observable<Model.HelloApp>

    /**
     * These relative paths resolve under the base URL's path, which Retrofit requires to end in
     * "/". PATH may span several segments ("a/b"), so its slashes are sent as they are.
     */
    @GET("{REALM}/{PATH}/{FILE}") fun remoteContent(@Path("REALM") realm: String,@Path("PATH", encoded = true) path:String, @Path("FILE") file: String): Observable<Model.RemoteContent>


    /**
     * Without encoded = true, a slash inside path is percent-encoded, so "a/b" becomes "a%2Fb" and
     * PATH is sent as one segment, unlike remoteContent.
     */
    @GET("{REALM}/{PATH}/{FILE}") fun remoteContentZip(@Path("REALM") realm: String,@Path("PATH") path:String, @Path("FILE") file: String): Observable<Model.RemoteContentList>

    /**
     * Returning Response<Void> discards the body and emits the response for any status, so callers
     * inspect the status code and headers themselves.
     */
    @HEAD("{REALM}/{PATH}/{FILE}") fun remoteContentZipHead(@Path("REALM") realm: String,@Path("PATH") path:String, @Path("FILE") file: String): Observable<Response<Void>>

    /**
     * The full URL replaces the base URL, so this reaches any host while using the same
     * RemoteContent parsing.
     */
    @GET fun remoteContentCustom(@Url url: String): Observable<Model.RemoteContent>


    /**
     * The RssFeed result needs RssConverterFactory in the building Retrofit; every factory except
     * remoteContent registers it.
     */
    @GET fun rssFeed(@Url url: String): Observable<RssFeed>

    //=======================================GET NOTIFICATION FROM SERVER=======================//
    @GET("client/notifications/") fun getNotifications(@Header("Authorization") header: String,@Query("realm") realm: String,@Query("locale") locale: String):
            Observable<List<Model.NotificationItem>>

    /**
     * Annotation order does not matter to Retrofit; Observable<Any> yields whatever Moshi reads,
     * such as a Map for a JSON object.
     */
    @PUT("client/groups/") @Headers("Content-type: application/json", "Accept: application/json")
    fun updateGroup(@Header("Authorization") header: String, @Body body: String): Observable<Any>

    //=======================================GET PHOTO STREAM FROM SERVER=======================//
    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/alldata/") fun getPhotoStream(@Header("Authorization") header: String, @Body body: String): Observable<Model.FotoStream>

    /**
     * The caller supplies both the complete Authorization value and the absolute URL; nothing here
     * adds a scheme or prefix.
     */
    @GET fun getVimeoData(@Header("Authorization") header: String,@Url url: String): Observable<Model.VimeoData>

    /**
     * The fixed lon, lat and locale values in the template go out on every call and realm is
     * appended after them, giving streams/ID?lon=1&lat=1&locale=de-DE&realm=R.
     */
    @GET("streams/{STREAMID}?lon=1&lat=1&locale=de-DE")@Headers("Content-type: application/json", "Accept: application/json")
    fun getPhotoStreamDetails(@Header("Authorization") header: String,@Path("STREAMID") streamId: String,@Query("realm") realm: String): Observable<Model.ServerStream>

    //=======================================SEND PHOTOS TO SERVER=========================//

    @Headers("Content-Type: image/jpg", "Connection: Keep-Alive", "x-ms-blob-type: BlockBlob")
    @PUT fun imageFullUpload(@Url url: String,@Body body: RequestBody): Observable<ResponseBody>

    /**
     * The raw RequestBody goes out as image/jpg whatever its own media type, and x-ms-blob-type:
     * BlockBlob is the header Azure Blob Storage requires when a PUT creates a block blob.
     */
    @Headers("Content-Type: image/jpg", "Connection: Keep-Alive", "x-ms-blob-type: BlockBlob")
    @PUT fun imageThumbUpload(@Url url: String,@Body body: RequestBody): Observable<ResponseBody>



    /**
     * The prepare and commit calls use relative paths and so go to the factory's base URL, whereas
     * the two image PUTs take absolute URLs.
     */
    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("moments/prepare/") fun imageInitUpload(@Header("Authorization") header: String, @Body body: String): Observable<Model.ImageInitUpload>

    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("moments/commit/") fun imageCommitUpload(@Header("Authorization") header: String, @Body body: String): Observable<ResponseBody>



    /**
     * Sent without an Authorization header; the JSON string body goes to a path relative to the
     * base URL.
     */
    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("conference-dbsystel/qrscans-tracking.php")
    fun sendNote(@Body body: String): Observable<ResponseBody>

    //=======================================CHECK TICKET=====================================//
    @GET
    fun checkTicketValid(@Url url: String): Observable<ResponseBody>

    /**
     * The feed URL travels as the fetchUrl query value and Retrofit percent-encodes it, so an &
     * inside it does not split the proxy's query.
     */
    @GET("proxy/rss/{REALM}")
    fun rssProxy(@Path("REALM") realm: String,@Query("fetchUrl") url: String): Observable<RssFeed>


    @GET("/{REALM}/{FILE}")
    fun mvpVotingData(@Path("REALM") realm: String,@Path("FILE") file: String,@Query("rnd") rnd: String): Observable<VblModel.Mvp>

    @GET
    fun teamData(@Url url: String): Observable<VblModel.Team>

    @PUT("mvpvote/{REALM}/{GENDER}/{ID}/")
    fun sendMvP(@Path("REALM") realm: String,@Path("GENDER") gender: String,@Path("ID") id: String): Observable<ResponseBody>


    /**
     * A JSON array is parsed into a list through Moshi, so this needs a factory that registers
     * Moshi.
     */
    @GET
    fun getOTTMovieList(@Url url: String): Observable<List<Model.OTTMovie>>


    /**
     * Registered on Moshi in create and createApiService, it is used wherever a String is read, so
     * {"label":null} yields "" instead of null.
     */
    object NULL_TO_EMPTY_STRING_ADAPTER {
        @FromJson
        fun fromJson(reader: JsonReader): String {
            // nextString also returns JSON numbers as text, so 42 becomes "42"; booleans, objects
            // and arrays throw.
            if (reader.peek() !== JsonReader.Token.NULL) {
                return reader.nextString()
            }
            // The null token must be consumed before returning, or the reader would still sit on
            // it and the next read would fail.
            reader.nextNull<Unit>()
            return ""
        }
    }

    companion object {

        /**
         * Uses Retrofit's default client and a plain Moshi without the null adapter or scalars, so
         * JSON nulls stay null and String bodies are written as quoted JSON strings.
         */
        fun remoteContent(baseUrl :String): ApiService {
            val logging = HttpLoggingInterceptor()
            // set your desired log level
            logging.level = HttpLoggingInterceptor.Level.BODY
            val httpClient1 = OkHttpClient.Builder().addInterceptor(logging)
            val remoteContent=Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService::class.java)
            return remoteContent
        }

        fun create(baseUrl :String): ApiService {
            val moshi = Moshi.Builder()
                    .add(NULL_TO_EMPTY_STRING_ADAPTER)
                    .build()


            val logging = HttpLoggingInterceptor()
            // headers and bodies carry credentials, so only request lines are logged
            logging.level = HttpLoggingInterceptor.Level.BASIC


            // Each factory call builds its own OkHttpClient, so separate ApiService instances do
            // not share connection pools; keeping one instance reuses one pool.
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)



            // Retrofit tries converter factories in the order added and uses the first that
            // accepts the type; scalars must come before Moshi, which accepts any type, for String
            // bodies and results to stay raw.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .addConverterFactory(RssConverterFactory.create())
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
                    .build()

            return retrofit.create(ApiService::class.java)
        }

        /**
         * Without Moshi, only String and other scalars, RssFeed and raw body types can be
         * converted through this instance.
         */
        fun createRss(baseUrl :String): ApiService {

            val logging=HttpLoggingInterceptor()
            // headers and bodies carry credentials, so only request lines are logged
            logging.level = HttpLoggingInterceptor.Level.BASIC


            val httpClient = OkHttpClient.Builder()
             httpClient.addInterceptor(logging)



            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(RssConverterFactory.create())
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
                    .build()

            return retrofit.create(ApiService::class.java)
        }

        fun createRss(): ApiService {

            val logging=HttpLoggingInterceptor()
            // headers and bodies carry credentials, so only request lines are logged
            logging.level = HttpLoggingInterceptor.Level.BASIC


            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)



            // The base URL is fixed, so relative-path methods land on that host and only @Url
            // methods reach others.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(RssConverterFactory.create())
                    .baseUrl("https://google.com/")
                    .client(httpClient.build())
                    .build()

            return retrofit.create(ApiService::class.java)
        }


        /**
         * Configured like create, but relative-path methods resolve against the fixed host instead
         * of a caller-given base.
         */
        fun createApiService(): ApiService {

                val moshi = Moshi.Builder()
                        .add(NULL_TO_EMPTY_STRING_ADAPTER)
                        .build()


                val logging = HttpLoggingInterceptor()
                // headers and bodies carry credentials, so only request lines are logged
                logging.level = HttpLoggingInterceptor.Level.BASIC


                val httpClient = OkHttpClient.Builder()
                httpClient.addInterceptor(logging)



                val retrofit = Retrofit.Builder()
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(MoshiConverterFactory.create(moshi))
                        .addConverterFactory(RssConverterFactory.create())
                        .baseUrl("https://google.com/")
                        .client(httpClient.build())
                        .build()

                return retrofit.create(ApiService::class.java)
            }


        /**
         * Configured exactly like createRss(), with no Moshi, which covers the image PUTs whose
         * bodies are RequestBody and whose results are ResponseBody.
         */
        fun createImageUpload(): ApiService {

            val logging = HttpLoggingInterceptor()
            // headers and bodies carry credentials, so only request lines are logged
            logging.level = HttpLoggingInterceptor.Level.BASIC


            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)



            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(RssConverterFactory.create())
                    .baseUrl("https://google.com/")
                    .client(httpClient.build())
                    .build()

            return retrofit.create(ApiService::class.java)
        }

    }



}
