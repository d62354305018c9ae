/*
 * Declares a Retrofit interface for Instagram profile pages, plus a factory that builds it.
 * create() wires an OkHttp client with request logging into Retrofit with the RxJava2 call
 * adapter, so getPageFeed returns an Observable that makes the request when subscribed.
 */
package framework.base.rest

import framework.base.rest.rssconverter.RssConverterFactory
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Description: Instagram public profile API (the profile page as JSON)
 */
interface InstagramService {

    companion object {
        fun create(): InstagramService {

            val logger = HttpLoggingInterceptor()
            // BASIC logs only the request and response lines, not headers or bodies.
            logger.level = HttpLoggingInterceptor.Level.BASIC

            val okhttpClient = OkHttpClient.Builder()
                .addInterceptor(logger)

            // Retrofit tries converter factories in the order they were added. The scalars factory
            // takes plain String and primitive types, and Moshi then parses other bodies such as
            // InstagramStream.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .addConverterFactory(RssConverterFactory.create())
                .baseUrl("https://www.instagram.com/")
                .client(okhttpClient.build())
                .build()

            return retrofit.create(InstagramService::class.java)
        }
    }

    /* PAGE FEED: the account's profile with its latest timeline media */
    @GET("{ACCOUNT}/?__a=1")
    fun getPageFeed(@Path("ACCOUNT") account: String): Observable<InstagramModel.InstagramStream>
}
