// Stand-in for Twitter Kit's TwitterApiClient (Twitter Kit is not served on Maven Central):
// only the members this app calls; a Retrofit client for the REST API v1.1 at
// https://api.twitter.com/1.1/ (answered here by the stub server), JSON read with Gson.
package com.twitter.sdk.android.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class TwitterApiClient {
    static final String BASE_URL = "https://api.twitter.com/1.1/";

    private final StatusesService statusesService;
    private final SearchService searchService;

    TwitterApiClient() {
        // Requests carry no authorization here; Twitter Kit's client authorizes each one with a
        // session's credentials.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(new GsonConverterFactory(new Gson()))
                .build();
        statusesService = retrofit.create(StatusesService.class);
        searchService = retrofit.create(SearchService.class);
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }

    public SearchService getSearchService() {
        return searchService;
    }

    /** Reads response bodies into the models with Gson (their fields carry @SerializedName). */
    private static final class GsonConverterFactory extends Converter.Factory {
        private final Gson gson;

        GsonConverterFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    return adapter.read(gson.newJsonReader(body.charStream()));
                } finally {
                    body.close();
                }
            };
        }
    }
}
