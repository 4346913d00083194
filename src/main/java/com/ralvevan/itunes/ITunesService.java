/*
 * Declares a Retrofit GET on "/search" that sends the media and term values as query parameters.
 */
package com.ralvevan.itunes;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ITunesService {
    @GET("/search")
    Call<ITunesSearchResponse> search(@Query("media") String media, @Query("term") String term);
}
