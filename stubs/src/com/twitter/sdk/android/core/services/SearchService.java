// Stand-in for Twitter Kit's SearchService (Twitter Kit is not served on Maven Central):
// only the members this app calls; GET search/tweets.json of the REST API v1.1.
// Null arguments are left out of the query.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Search;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchService {
    @GET("search/tweets.json")
    Call<Search> tweets(@Query("q") String query,
                        @Query("geocode") String geocode,
                        @Query("lang") String lang,
                        @Query("locale") String locale,
                        @Query("result_type") String resultType,
                        @Query("count") Integer count,
                        @Query("until") String until,
                        @Query("since_id") Long sinceId,
                        @Query("max_id") Long maxId,
                        @Query("include_entities") Boolean includeEntities);
}
