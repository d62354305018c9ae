/*
 * Declares Graph API page endpoints as a Retrofit interface and builds the implementation in
 * create(). Each call puts the page name into the path, adds the access token as a query
 * parameter, and returns an Observable that sends the request when subscribed.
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
import retrofit2.http.Query

/**
 * Description: Facebook Pages API
 */
interface FacebookService {

    companion object {
         /**
          * Builds a new OkHttpClient and Retrofit instance on every call; nothing is cached
          * between calls.
          */
         fun create(): FacebookService {

             val logger = HttpLoggingInterceptor()
             // Every other level logs full request URLs, which include the access_token query
             // parameter, so nothing is logged.
             logger.level = HttpLoggingInterceptor.Level.NONE

             val okhttpClient = OkHttpClient.Builder()
                 .addInterceptor(logger)

             // Retrofit tries converter factories in the order they were added and uses the first
             // that accepts the type. This sends String results to the scalars converter before
             // Moshi sees them. The base URL ends in a slash, which Retrofit requires to resolve
             // relative paths such as "{PAGENAME}/posts".
             val retrofit = Retrofit.Builder()
                 .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                 .addConverterFactory(ScalarsConverterFactory.create())
                 .addConverterFactory(MoshiConverterFactory.create())
                 .addConverterFactory(RssConverterFactory.create())
                 .baseUrl("https://graph.facebook.com/")
                 .client(okhttpClient.build())
                 .build()

                 // Retrofit generates the implementation from the annotations on the interface
                 // methods.
                 return retrofit.create(FacebookService::class.java)
             }
    }

    /* PAGE FEED */
    @GET("{PAGENAME}/posts?fields=id,type,picture,shares,story,status_type,message,attachments,created_time")
    fun getPageFeed(@Path("PAGENAME") pageName: String, @Query("access_token") accessToken: String) : Observable<FacebookModel.FacebookStream>

    /* PAGE NAME */
    @GET("{PAGENAME}")
    fun getPageName(@Path("PAGENAME") pageName: String, @Query("access_token") accessToken: String) : Observable<FacebookModel.FacebookName>

    /* PAGE AVATAR */
    @GET("{PAGENAME}/picture")
    fun getPageAvatar(@Path("PAGENAME") pageName: String, @Query("access_token") accessToken: String): Observable<FacebookModel>
}
